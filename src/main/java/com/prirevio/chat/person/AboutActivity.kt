/*
 * A static about screen built from activity_about. It applies the status bar colour, and the back
 * icon calls onBackPressed, so it behaves like the system back button.
 */
package com.prirevio.chat.person

import android.os.Bundle
import android.view.View
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_about
    }

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }
    }

    override fun doBusiness() {
    }
}

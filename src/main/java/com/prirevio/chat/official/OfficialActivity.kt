/*
 * Shows the official screen. The back icon finishes the activity, and tvNext opens a bottom dialog
 * inflated from dialog_bottom_official. doBusiness and initData are left empty, so no data is
 * loaded here.
 */
package com.prirevio.chat.official

import android.os.Bundle
import android.view.View
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.util.BottomDialog
import kotlinx.android.synthetic.main.activity_official.*

class OfficialActivity : BaseActivity() {
    override fun bindLayout(): Int = R.layout.activity_official

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        ivBack.setOnClickListener { finish() }
        tvNext.setOnClickListener { BottomDialog(mContext!!).show(R.layout.dialog_bottom_official) }
    }

    override fun doBusiness() {
    }

    override fun initData(bData: Bundle?) {
    }

}

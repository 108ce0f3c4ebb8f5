/*
 * Activity that only shows the activity_collect layout; the view, data and business hooks it
 * overrides from BaseActivity are all left empty.
 */
package com.prirevio.chat.official

import android.os.Bundle
import android.view.View
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity

class CollectionActivity:BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_collect
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
    }

    override fun initData(intentDatas: Bundle?) {
    }

    override fun doBusiness() {
    }
}

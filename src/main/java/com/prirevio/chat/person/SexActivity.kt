/*
 * Gender picker. initView marks the current gender from agentStr, and doBusiness makes each row
 * send its code "1" or "2" under the "sex" field through HttpEngine.update. The screen closes
 * inside the update callback.
 */
package com.prirevio.chat.person

import android.os.Bundle
import android.view.View
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import kotlinx.android.synthetic.main.activity_sex.*

/**
 * 性别
 */
class SexActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_sex
    }

    override fun initData(extras: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener {
            onBackPressed()
        }
        // Only "2" selects the female mark; any other value, including null, shows the male mark.
        when (agentStr) {
            "2" -> {
                ivFemale.visibility = View.VISIBLE
                ivMale.visibility = View.GONE
            }
            else -> {
                ivFemale.visibility = View.GONE
                ivMale.visibility = View.VISIBLE
            }
        }
    }

    override fun doBusiness() {
        llMale.setOnClickListener {
            updateSex("1")
        }
        llFemale.setOnClickListener {
            updateSex("2")
        }
    }

    private fun updateSex(sex: String) {
        HttpEngine.update(
            mContext,
            "sex",
            sex
        ) {
            // finish() runs in the update callback, so the screen stays open until that block
            // runs.
            finish()
        }
    }
}

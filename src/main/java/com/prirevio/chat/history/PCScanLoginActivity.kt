package com.prirevio.chat.history

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.util.Preference

/**
 * Confirms a scanned PC login. The machine number arrives as activity_intent_single_data from
 * ActivityUtils.handleScanResult, which waits for the result under REQUEST_FOR_SCAN_PC_LOGIN.
 */
class PCScanLoginActivity : BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_pc_scan_login

    override fun initData(bundle: Bundle?) {
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<View>(R.id.tvCancel).setOnClickListener { finish() }
        findViewById<View>(R.id.tvNext).setOnClickListener {
            val remember = if (findViewById<CheckBox>(R.id.cbRemember).isChecked) 1 else 0
            HttpRetro.req(HttpRetro.api.scanPC(Preference.token, agentStr ?: "", remember)) {
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun doBusiness() {
    }
}

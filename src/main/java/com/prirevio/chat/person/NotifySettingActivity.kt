/*
 * Lets the user pick one of three notification modes, coded as "0", "1" and "2", with the current
 * mode arriving in agentStr. A pick is sent through HttpEngine.update under
 * message_notification_type, and its callback stores the mode and leaves through onBackPressed,
 * which returns agentStr as the result.
 */
package com.prirevio.chat.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.net.HttpEngine
import kotlinx.android.synthetic.main.activity_notify_setting.*

class NotifySettingActivity : BaseActivity() {
    override fun bindLayout(): Int {
        return R.layout.activity_notify_setting
    }

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }
        // Only the current mode's mark is shown; an unknown or null value falls back to mode "0".
        when (agentStr) {
            "0" -> ivNone.visibility = View.VISIBLE
            "1" -> ivSender.visibility = View.VISIBLE
            "2" -> ivAll.visibility = View.VISIBLE
            else -> ivNone.visibility = View.VISIBLE
        }
    }

    override fun initData(bundle: Bundle?) {

    }

    override fun onBackPressed() {
        // The result carries agentStr back to the caller, unchanged if no option was picked; it is
        // set before finishing, which hands it over.
        setResult(Activity.RESULT_OK, Intent().putExtra("activity_intent_single_data", agentStr))
        super.onBackPressed()
    }

    override fun doBusiness() {
        llNone.setOnClickListener {
            update("0")
        }
        llSender.setOnClickListener {
            update("1")
        }
        llAll.setOnClickListener {
            update("2")
        }
    }

    private fun update(tid: String) {
        HttpEngine.update(mContext, "message_notification_type", tid) {
            // agentStr is updated before onBackPressed so that the returned result carries the new
            // mode.
            agentStr = tid
            onBackPressed()
        }
    }

}

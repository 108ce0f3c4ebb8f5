/*
 * Shows and changes the account's message-notification settings. doBusiness loads the profile and
 * copies its two notification values into showOrNot and notifyType, and updateView draws them. The
 * toggle and the result returned by NotifySettingActivity both change those fields and then draw
 * again through the same updateView.
 */
package com.prirevio.chat.person

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View

import com.prirevio.chat.R
import com.prirevio.core.base.BaseActivity
import com.prirevio.core.bean.TokenBean
import com.prirevio.core.net.HttpEngine
import com.prirevio.core.net.HttpRetro
import kotlinx.android.synthetic.main.activity_message_notify.*
import com.prirevio.core.util.ActivityUtils

class MessageNotifyActivity : BaseActivity() {

    override fun initData(savedInstanceState: Bundle?) {
    }

    /**
     * Flags are kept as strings: "1" in showOrNot means notifications are on, and notifyType holds
     * "0", "1" or "2". These defaults are only drawn once the profile request has returned and
     * overwritten them.
     */
    private var showOrNot = "1"
    private var notifyType = "2"
    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        setStatusBarColor()
        ivBack.setOnClickListener { onBackPressed() }

        ivOn.setOnClickListener { doOpen() }

        tv_go.text = Html.fromHtml("若开启后还未收到消息通知，请前往系统设置确认是否已打开该程序的通知 <font color=\"#FF9600\">点击前往</font>")
        tv_go.setOnClickListener {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            // From Android O the notification settings screen reads the package from the standard
            // extra. Older versions read app_package and app_uid instead, so both extras are set
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            } else {
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            startActivity(intent)
        }
    }

    override fun doBusiness() {
        // Both profile values are turned into strings with toString, so updateView can compare
        // them against the string codes.
        HttpRetro.req(HttpRetro.api.profile(), success = { res: TokenBean ->
            showOrNot=res.data.message_notification.toString()
            notifyType=res.data.message_notification_type.toString()
            updateView()
            null
        })
    }

    private fun updateView() {
        if (showOrNot=="1"){
            ivOn.isSelected=true
           llNotifySet.visibility=View.VISIBLE
            // The listener is set again on every draw, so the settings screen is always opened
            // with the current notifyType.
            llNotifySet.setOnClickListener {
                startActivityForResult(Intent(mContext!!, NotifySettingActivity::class.java)
                    .putExtra("activity_intent_single_data",notifyType),ActivityUtils.REQUEST_FOR_NOTIFY_SET)
            }
           tvMsg.visibility = View.VISIBLE
            // Any code other than 0, 1 or 2 is shown as not set.
            tvTip.text=when(notifyType){
                "0"->{"不显示"}
                "1"->{"显示传送者"}
                "2"->{"全部显示"}
                else ->{"未设置"}
            }
        }else{
            ivOn.isSelected=false
           llNotifySet.visibility=View.GONE
           tvMsg.visibility = View.GONE
        }
    }

    private fun doOpen() {
        // The new value is the opposite of what the toggle shows, so a selected toggle sends "0".
        // The state changes only inside backOk, so if that callback is not called the toggle stays
        // as it was.
        val show = if (ivOn.isSelected) {
            "0"
        } else {
            "1"
        }

        HttpEngine.update(mContext, "message_notification", show, backOk = {
            showOrNot=show
            updateView()
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==ActivityUtils.REQUEST_FOR_NOTIFY_SET&&resultCode==RESULT_OK){
           // A missing extra falls back to "2", the same value as the field's default.
           notifyType =data?.getStringExtra("activity_intent_single_data")?:"2"
            updateView()
        }
    }

    override fun bindLayout(): Int = R.layout.activity_message_notify
}

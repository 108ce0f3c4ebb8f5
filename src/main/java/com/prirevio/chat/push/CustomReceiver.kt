/*
 * Handles JPush broadcasts by action. Registration and custom messages are only logged, and
 * arriving notifications have their title, alert and extras logged. Opening a notification clears
 * every shown notification and launches MainActivity in a new task. Any other action is logged as
 * unhandled.
 */
package com.prirevio.chat.push

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.app.ActivityCompat

import cn.jpush.android.api.JPushInterface
import cn.jpush.android.helper.Logger

import com.prirevio.chat.launch.MainActivity

/**
 * 自定义接收器
 */
class CustomReceiver : BroadcastReceiver() {
    private val s = "JIGUANG"
    /**
     * Fetched on the first broadcast this receiver instance handles and reused after that.
     */
    private var nm: NotificationManager? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        if (null == nm) nm = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val bundle: Bundle? = intent?.extras
        when (intent?.action) {
            JPushInterface.ACTION_REGISTRATION_ID -> {
                Logger.d(s, "JPush 用户注册成功")
            }
            JPushInterface.ACTION_MESSAGE_RECEIVED -> {
                Logger.d(s, "接受到推送下来的自定义消息 $context")
            }
            JPushInterface.ACTION_NOTIFICATION_RECEIVED -> {
                Logger.d(s, "接受到推送下来的通知")
                receivingNotification(bundle)
            }
            JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                Logger.d(s, "用户点击打开了通知")
                JPushInterface.clearAllNotifications(context)
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // Activity. The context!! here throws if the broadcast arrived with a null
                // context.
                ActivityCompat.startActivity(context!!, Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null)
            }
            else -> {
                // A null action is concatenated as the text "null".
                Logger.d(s, "Unhandled intent - " + intent?.action)
            }
        }
    }

    /**
     * Only logs the title, alert text and extras; any of the three missing is logged as null.
     */
    private fun receivingNotification(bundle: Bundle?) {
        val title: String? = bundle?.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE)
        Logger.d(s, " title : $title")
        val message: String? = bundle?.getString(JPushInterface.EXTRA_ALERT)
        Logger.d(s, "message : $message")
        val extras: String? = bundle?.getString(JPushInterface.EXTRA_EXTRA)
        Logger.d(s, "extras : $extras")
    }

}

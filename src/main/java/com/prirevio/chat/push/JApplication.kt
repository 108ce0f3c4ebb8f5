/*
 * Starts JPush, restores the stored user into self, and uses activity lifecycle callbacks to drive
 * the long-lived socket connection. A counter rises in onActivityStarted and falls in
 * onActivityStopped. While a token exists, each start of a non-splash activity refreshes the
 * profile and server list and connects the socket, and the socket is dropped once the count
 * reaches zero. The class also creates the ringing notification channel on Android O and later,
 * ignores calls older than a minute, and reposts recalled messages on RxBus.
 */
package com.prirevio.chat.push

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.activity.ComponentActivity

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.prirevio.chat.R
import com.prirevio.chat.chat.rtc.SingleChatService
import com.prirevio.chat.launch.SplashActivity as LaunchActivity
import com.prirevio.core.MyApplication
import com.prirevio.core.net.HttpRetro
import com.prirevio.core.sql.CommonSQL
import com.prirevio.core.sql.MessageModel
import com.prirevio.core.util.AppManager
import com.prirevio.core.util.Preference

class JApplication : MyApplication() {

    override fun onCreate() {
        super.onCreate()
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
        // The user is loaded from the local database before any lifecycle callback is registered,
        // so the first screens see the last stored profile.
        self = CommonSQL.getInstance(this).loadUser()
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is ComponentActivity) {
                    MyApplication.currentActivity = activity
                }
            }

            // Number of activities started but not yet stopped, counting every activity including
            // the splash screen. Zero means none is visible.
            var count: Int = 0

            override fun onActivityStarted(activity: Activity) {
                AppManager.addActivity(activity)
                Log.d("TAG", "onActivityStarted: ${++count}")
                if (Preference.token.isNotEmpty() && activity !is LaunchActivity) {
                    // delay becomes server sys_time minus the local clock; for example, a server
                    // 1000 ms ahead gives delay 1000. handlerCall uses delay to judge call age,
                    // and the fresh profile replaces both the database row and self.
                    HttpRetro.req(HttpRetro.api.profile(), onStart = {
                    }, success = {
                        delay = it.sys_time - System.currentTimeMillis()
                        CommonSQL.getInstance(activity).insertUser(it.data)
                        self = it.data
                        addLog("initUser:" + Gson().toJson(self))
                    })
                    // With a null socket, neither the server refresh nor the alias query runs.
                    // onStart connects at once with the stored info, and success then picks a
                    // random server from the returned list.
                    socket?.let { socket ->
                        HttpRetro.req(HttpRetro.api.servers(), onStart = {
                            socket.connect()
                        }, success = {
                            val s = it.data!![it.data!!.indices.random()]
                            if (Preference.connectInfo != s) {
                                // When the picked server differs from the stored one, the socket
                                // is disconnected, the new choice is saved and the socket connects
                                // again. Otherwise it connects only if it is not already
                                // connecting.
                                socket.disconnect()
                                Preference.putConnectInfo(s)
                                socket.connect()
                            } else if (!socket.isConnecting()) {
                                socket.connect()
                            }
                        })
                        //查询alias
                        val alias = TagAliasOperatorHelper.TagAliasBean()
                        alias.action = TagAliasOperatorHelper.ACTION_GET
                        alias.aliasAction = true
                        // Post-increment gives each alias request its own sequence number. The
                        // ACTION_GET result comes back through JReceiver.onAliasOperatorResult.
                        TagAliasOperatorHelper.getInstance().handleAction(activity, TagAliasOperatorHelper.sequence++, alias)
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                if (activity is ComponentActivity) {
                    MyApplication.currentActivity = activity
                }
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                // The count drops for every activity, but only a non-splash stop with a token can
                // disconnect, and only when count hits 0 and the socket reports connecting.
                Log.d("TAG", "onActivityStarted: ${--count}")
                if (Preference.token.isNotEmpty() && activity !is LaunchActivity) {
                    // 没有前台界面时断开长连接
                    socket?.let { socket ->
                        if (count == 0 && socket.isConnecting()) {
                            socket.disconnect()
                        }
                    }
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                AppManager.removeActivity(activity)
            }

        })
        initChannel()
    }

    private fun initChannel() {
        // Notification channels exist only from API 26, so older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager?.run {
                createNotificationChannelGroup(NotificationChannelGroup("ringGroup", "自定义通知组"))
                // Notifications that should ring with the whistle sound at high importance must
                // use the id "look_talk_ring".
                val channel = NotificationChannel("look_talk_ring", "语音来电通知 ", NotificationManager.IMPORTANCE_HIGH)
                channel.group = "ringGroup"
                channel.enableLights(true)
                channel.enableVibration(true)
                channel.setSound(Uri.parse("android.resource://$packageName/" + R.raw.whistle), AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_NOTIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build())
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    override fun handlerCall(activity: Activity, it: MessageModel) {
        // 只处理一分钟以内的来电
        if (it.messageId > System.currentTimeMillis() + delay - 1000 * 60) {
            SingleChatService.receiver(activity, it)
        }
    }

    override fun recallMessage(message: MessageModel) {
        super.recallMessage(message)
        // Posting from the UI thread lets RxBus subscribers update views directly.
        currentActivity.runOnUiThread {
            RxBus.get().post(message)
        }
    }
}

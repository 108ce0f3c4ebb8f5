package com.prirevio.chat.push

import android.content.Context

import cn.jpush.android.service.PluginXiaomiPlatformsReceiver

import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

/**
 * 小米平台讯获取广播类
 */
class MiPlatformsReceiver : PushMessageReceiver() {
    /**
     * Every callback below is forwarded unchanged to this one instance, so the app receives Xiaomi
     * push events the same way the JPush plugin's own receiver would. Adding handling here must
     * keep the forward, or JPush loses the event.
     */
    private val receiver = PluginXiaomiPlatformsReceiver()

    /**
     * 用于接收处理消息透传的回调接口
     *
     * @param context 应用的context
     * @param message 小米推送服务器下发的消息类
     */
    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        // Pass-through messages show no notification, so whatever JPush does with them starts
        // here.
        receiver.onReceivePassThroughMessage(context, message)
    }


    /**
     * 用于接收处理通知栏消息的点击的回调接口
     *
     * @param context 应用的context
     * @param message 小米推送服务器下发的消息类
     */
    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        receiver.onNotificationMessageClicked(context, message)
    }

    /**
     * 用于接收处理通知栏消息的回调接口
     *
     * @param context 应用的context
     * @param message 小米推送服务器下发的消息类
     */
    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        receiver.onNotificationMessageArrived(context, message)
    }

    /**
     * 用于接收处理服务器发来的命令响应消息的回调接口
     *
     * @param context 应用的context
     * @param message 小米推送服务器下发的命令响应消息类
     */
    override fun onCommandResult(
        context: Context,
        message: MiPushCommandMessage
    ) {
        receiver.onCommandResult(context, message)
    }

    /**
     * @param context 应用的context
     * @param message 小米推送服务器下发的注册信息
     */
    override fun onReceiveRegisterResult(
        context: Context,
        message: MiPushCommandMessage
    ) {
        // The registration result is passed on as well. Without it, JPush would not learn that the
        // Xiaomi registration finished.
        receiver.onReceiveRegisterResult(context, message)
    }
}

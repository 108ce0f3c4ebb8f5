/*
 * Forwards each JPush tag, tag-check, alias and mobile-number result to the shared
 * TagAliasOperatorHelper singleton, then calls the base implementation. Connection and
 * notification-arrival callbacks only defer to the base class.
 */
package com.prirevio.chat.push

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

class JReceiver : JPushMessageReceiver() {
    override fun onConnected(context: Context?, connected: Boolean) {
        super.onConnected(context, connected)
    }

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
    }

    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        //tag增删改查的操作会在此方法中回调结果。
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context!!, jPushMessage!!)
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        //查询某个tag与当前用户的绑定状态的操作会在此方法中回调结果。
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context!!, jPushMessage!!)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        //alias相关的操作会在此方法中回调结果。
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context!!, jPushMessage!!)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        //mobile number相关的操作会在此方法中回调结果。
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context!!, jPushMessage!!)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }

}

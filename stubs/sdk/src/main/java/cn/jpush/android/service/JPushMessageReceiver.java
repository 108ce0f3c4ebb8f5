// Stand-in for the JPush SDK (not served; no network): the receiver an app subclasses for push
// events. onReceive turns a connection-change or notification-received broadcast into
// onConnected or onNotifyMessageArrived; the tag, alias and mobile-number results never come, as no
// server answers.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        switch (intent.getAction()) {
            case JPushInterface.ACTION_CONNECTION_CHANGE:
                onConnected(context, intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
                break;
            case JPushInterface.ACTION_NOTIFICATION_RECEIVED:
                NotificationMessage message = new NotificationMessage();
                message.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
                message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
                message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
                onNotifyMessageArrived(context, message);
                break;
            // Notification-opened, custom-message and registration broadcasts end here with no
            // callback, unlike the JPush SDK's receiver, which hands them to their own methods.
            default:
                break;
        }
    }

    public void onConnected(Context context, boolean connected) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}

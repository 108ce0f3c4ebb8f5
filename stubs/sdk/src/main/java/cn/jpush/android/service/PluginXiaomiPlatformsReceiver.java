// Stand-in for the JPush SDK's Xiaomi plugin (not served; no network): takes the Xiaomi push
// events a receiver forwards and only logs them.
package cn.jpush.android.service;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Unlike JPush's plugin, which hands these events on to JPush (such as the Xiaomi registration
 * id), each handler here only logs.
 */
public class PluginXiaomiPlatformsReceiver extends PushMessageReceiver {
    private static final String TAG = "PluginXiaomi";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, "pass-through message " + message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "notification clicked " + message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "notification arrived " + message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "command result " + message);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "register result " + message);
    }
}

// Stand-in for the JPush SDK (not served): its log helper, writing to logcat.
package cn.jpush.android.helper;

import android.util.Log;

public class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}

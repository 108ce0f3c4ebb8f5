// Stand-in for the Bugly crash reporter (the real SDK is a network service): initCrashReport does nothing;
// no report leaves the device.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}

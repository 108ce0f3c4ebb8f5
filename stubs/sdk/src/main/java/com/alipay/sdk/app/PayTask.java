// Stand-in for the Alipay SDK (the real SDK is a network service; Alipay is never reached, nothing is paid):
// payV2 answers resultStatus "6001", the user cancelled, unless a test's own call to
// setNextResult gave the answer for the next payV2.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    /** Test hook: the answer of the next payV2 call only. */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result;
    }

    /**
     * Both arguments are ignored, unlike the Alipay SDK, which opens Alipay's payment screen for
     * the order.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                Map<String, String> result = new HashMap<>(nextResult);
                nextResult = null;
                return result;
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }
}

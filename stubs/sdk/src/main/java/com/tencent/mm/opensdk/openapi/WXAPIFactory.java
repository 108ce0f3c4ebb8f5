// Stand-in for the WeChat OpenSDK (the real SDK is a network service; WeChat is never reached, nothing is
// paid): the link it makes registers nothing, finds no WeChat answer in any intent and sends no
// request, so a payment never happens and the handler is never called.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    private WXAPIFactory() {
    }

    /**
     * Ignores both arguments; the real factory also has an overload that takes a checkSignature
     * flag.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}

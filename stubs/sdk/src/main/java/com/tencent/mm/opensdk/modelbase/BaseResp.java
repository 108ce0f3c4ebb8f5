// Stand-in for the WeChat OpenSDK (the real SDK is a network service): WeChat's answer to a request.
package com.tencent.mm.opensdk.modelbase;

/**
 * Empty here; the real BaseResp carries errCode, errStr and transaction.
 */
public abstract class BaseResp {
}

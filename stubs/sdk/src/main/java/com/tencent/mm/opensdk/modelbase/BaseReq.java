// Stand-in for the WeChat OpenSDK (the real SDK is a network service; WeChat is never reached): a request to
// WeChat.
package com.tencent.mm.opensdk.modelbase;

/**
 * Empty here; the real BaseReq has fields such as transaction and an abstract getType.
 */
public abstract class BaseReq {
}

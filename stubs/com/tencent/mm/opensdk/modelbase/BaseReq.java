// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat sign-in is a service of the WeChat app, which
// is not here; see openapi/WXAPIFactory for what the stand-in does.
// BaseReq: a request the app sends to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}

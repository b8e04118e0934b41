// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat sign-in is a service of the WeChat app, which
// is not here; see openapi/WXAPIFactory for what the stand-in does.
// IWXAPI: the app's link to the WeChat app.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

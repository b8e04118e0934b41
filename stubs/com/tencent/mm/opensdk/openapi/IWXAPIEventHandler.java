// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat sign-in is a service of the WeChat app, which
// is not here; see openapi/WXAPIFactory for what the stand-in does.
// IWXAPIEventHandler: where the app reads what WeChat sends back.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}

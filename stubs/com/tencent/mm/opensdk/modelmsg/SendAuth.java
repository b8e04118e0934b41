// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat sign-in is a service of the WeChat app, which
// is not here; see openapi/WXAPIFactory for what the stand-in does.
// SendAuth: the sign-in request and its answer (the authorisation code the app's server trades for the account).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}

// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): WeChat sign-in is a service of the WeChat app, which
// is not here. WXAPIFactory makes the app's link to it. In this stand-in the WeChat app is taken as installed and
// nobody can sign in: a sign-in request (SendAuth.Req) is answered with ERR_USER_CANCEL, unless a test has set,
// with setNextAuthCode, the authorisation code that the next sign-in returns (ERR_OK). The answer comes on the
// main thread once the calling code has returned, as an intent read by handleIntent into the handler that the app
// last gave handleIntent (the place where WeChat's answers reach the app).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "errCode";
    private static final String EXTRA_TRANSACTION = "transaction";
    private static final String EXTRA_CODE = "code";
    private static final String EXTRA_STATE = "state";

    private static String nextAuthCode;

    private WXAPIFactory() {
    }

    /** For tests: the authorisation code the next sign-in returns (one sign-in only); null: it is cancelled. */
    public static void setNextAuthCode(String code) {
        nextAuthCode = code;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private IWXAPIEventHandler handler;

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                final Intent answer = new Intent()
                        .putExtra(EXTRA_TRANSACTION, req.transaction)
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (nextAuthCode == null) {
                    answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                } else {
                    answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK).putExtra(EXTRA_CODE, nextAuthCode);
                    nextAuthCode = null;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handleIntent(answer, handler);
                        }
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                this.handler = handler;
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}

/*
 * Wraps the WeChat OpenSDK for sign-in as a lazily created single instance. The constructor
 * registers the app and, when given an Activity, passes that Activity's intent to handleIntent so
 * responses reach onResp. login stores one callback and sends an auth request. onResp hands the
 * result to that callback once and clears it, so a late or repeated response is dropped.
 */
package com.symeren.android.wxapi

import android.app.Activity
import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Signs in with WeChat: asks the WeChat app for an authorisation code, which the server trades for the account.
 * One instance for the app; each login replaces the callback of the one before.
 */
class WeChatLoginHelper private constructor(context: Context) : IWXAPIEventHandler {

    /**
     * APP_NOT_INSTALLED comes only from login; SUCCESS, CANCELLED and DENIED come only through
     * onResp; FAILURE can come from either.
     */
    enum class LoginStatus {
        SUCCESS, FAILURE, DENIED, CANCELLED, APP_NOT_INSTALLED
    }

    interface LoginCallback {
        fun onLoginResult(loginStatus: LoginStatus?, token: String?)
    }

    /**
     * Built on the application context, so the instance keeps no Activity.
     */
    private val api: IWXAPI = WXAPIFactory.createWXAPI(context.applicationContext, APP_ID, true)
    private var loginCallback: LoginCallback? = null

    init {
        api.registerApp(APP_ID)
        // WeChat's answers come back to the app as an intent, read into onResp
        if (context is Activity) api.handleIntent(context.intent, this)
    }

    fun login(callback: LoginCallback) {
        // Reports the missing app at once, with no request sent and no callback kept.
        if (!api.isWXAppInstalled) {
            callback.onLoginResult(LoginStatus.APP_NOT_INSTALLED, null)
            return
        }
        val request = SendAuth.Req()
        request.scope = SCOPE
        request.state = STATE
        loginCallback = callback
        // A false result means the request was not sent, so no response will come; the callback is
        // cleared and told now.
        if (!api.sendReq(request)) {
            loginCallback = null
            callback.onLoginResult(LoginStatus.FAILURE, null)
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // A response with no waiting callback is ignored.
        val callback = loginCallback ?: return
        loginCallback = null
        when (resp.errCode) {
            // Only success carries a token: the authorisation code from SendAuth.Resp.
            BaseResp.ErrCode.ERR_OK -> callback.onLoginResult(LoginStatus.SUCCESS, (resp as SendAuth.Resp).code)
            BaseResp.ErrCode.ERR_USER_CANCEL -> callback.onLoginResult(LoginStatus.CANCELLED, null)
            BaseResp.ErrCode.ERR_AUTH_DENIED -> callback.onLoginResult(LoginStatus.DENIED, null)
            else -> callback.onLoginResult(LoginStatus.FAILURE, null)
        }
    }

    companion object {
        private const val APP_ID = "YOUR_WECHAT_APP_ID"
        private const val SCOPE = "snsapi_userinfo"
        private const val STATE = "wechat_login"

        private var instance: WeChatLoginHelper? = null

        /**
         * Only the first call creates the instance, so only that call's context and intent are
         * used.
         */
        @JvmStatic
        fun getInstance(context: Context): WeChatLoginHelper =
                instance ?: WeChatLoginHelper(context).also { instance = it }
    }
}

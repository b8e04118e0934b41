package com.symeren.android.data.prefs

import android.content.Context
import com.symeren.android.R
import com.symeren.android.data.api.response.TokenHolder
import com.symeren.android.util.ToastUtils

/**
 * Every value is read and written through ToastUtils under string-resource keys.
 */
class PreferencesManager(private val context: Context) {

    /**
     * Defaults to true, so notifications count as enabled until a value is stored.
     */
    fun isGlobalNotificationsEnabled(): Boolean {
        return ToastUtils.getBoolean(context, R.string.global_notifications_enabled_key, true)
    }

    fun markPersonalized() {
        ToastUtils.put(context, R.string.is_personalized_key, true)
    }

    /**
     * The personalized flag is overwritten with the login state on every auth save.
     */
    fun saveAuthResponse(authResponse: TokenHolder) {
        ToastUtils.put(context, R.string.token_key, authResponse.token)
        ToastUtils.put(context, R.string.is_personalized_key, authResponse.loggedIn)
    }

    fun saveBaiduToken(token: String) {
        ToastUtils.put(context, R.string.baidu_token_key, token)
    }

    fun saveLanguage(language: String) {
        ToastUtils.put(context, R.string.current_language, language)
    }

    /**
     * Defaults to false until markPersonalized or saveAuthResponse stores a value.
     */
    fun isPersonalized(): Boolean {
        return ToastUtils.getBoolean(
            context,
            R.string.is_personalized_key,
            false
        )
    }

    fun getBaiduToken(): String {
        return ToastUtils.getString(context,
            R.string.baidu_token_key
        )
    }

    fun clearBaiduToken() {
        ToastUtils.remove(context, context.getString(R.string.baidu_token_key))
    }

    fun getToken(): String {
        return ToastUtils.getString(context,
            R.string.token_key
        )
    }

    fun getLanguage(): String {
        return ToastUtils.getString(context,
            R.string.current_language
        )
    }

    /**
     * Leaves the Baidu token and the notifications setting in place.
     */
    fun clearAll() {
        ToastUtils.remove(context, context.getString(R.string.token_key))
        ToastUtils.remove(context, context.getString(R.string.is_personalized_key))
        ToastUtils.remove(context, context.getString(R.string.step_key))
        ToastUtils.remove(context, context.getString(R.string.current_language))
    }

    /**
     * Same keys as clearAll apart from the token.
     */
    fun clearExceptToken() {
        ToastUtils.remove(context, context.getString(R.string.is_personalized_key))
        ToastUtils.remove(context, context.getString(R.string.step_key))
        ToastUtils.remove(context, context.getString(R.string.current_language))
    }

    fun clearToken() {
        ToastUtils.remove(context, context.getString(R.string.token_key))
    }
}

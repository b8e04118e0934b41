/*
 * Keeps session and user settings in preferences: the auth token, the personalized flag, the Baidu
 * token, the language and the global notification switch, with reset methods that cover different
 * subsets of these keys.
 */
package com.symeren.android.data.prefs

import android.content.Context
import com.symeren.android.R
import com.symeren.android.data.api.response.TokenHolder
import com.symeren.android.util.getBooleanPref
import com.symeren.android.util.getStringPref
import com.symeren.android.util.putPref
import com.symeren.android.util.removePref

/**
 * Every value is read and written through the util preference helpers under string-resource keys.
 */
class PreferencesManager(private val context: Context) {

    /**
     * Defaults to enabled when the key was never written.
     */
    fun isGlobalNotificationsEnabled(): Boolean {
        return context.getBooleanPref(R.string.global_notifications_enabled_key, true)
    }

    fun markPersonalized() {
        context.putPref(R.string.is_personalized_key, true)
    }

    /**
     * Overwrites the personalized flag with the response's loggedIn value, so a later login can
     * clear what markPersonalized set.
     */
    fun saveAuthResponse(authResponse: TokenHolder) {
        context.putPref(R.string.token_key, authResponse.token)
        context.putPref(R.string.is_personalized_key, authResponse.loggedIn)
    }

    fun saveBaiduToken(token: String) {
        context.putPref(R.string.baidu_token_key, token)
    }

    fun saveLanguage(language: String) {
        context.putPref(R.string.current_language, language)
    }

    fun isPersonalized(): Boolean {
        return context.getBooleanPref(
            R.string.is_personalized_key,
            false
        )
    }

    fun getBaiduToken(): String? {
        return context.getStringPref(
            R.string.baidu_token_key
        )
    }

    /**
     * Kept apart from clearAll and clearExceptToken, and neither of those removes this key.
     */
    fun clearBaiduToken() {
        context.removePref(context.getString(R.string.baidu_token_key))
    }

    fun getToken(): String? {
        return context.getStringPref(
            R.string.token_key
        )
    }

    fun getLanguage(): String? {
        return context.getStringPref(
            R.string.current_language
        )
    }

    /**
     * Removes the token, the personalized flag, the step and the language, while the Baidu token
     * and the notification switch stay.
     */
    fun clearAll() {
        context.removePref(context.getString(R.string.token_key))
        context.removePref(context.getString(R.string.is_personalized_key))
        context.removePref(context.getString(R.string.step_key))
        context.removePref(context.getString(R.string.current_language))
    }

    /**
     * Same as clearAll but keeps the token, so isPersonalized reads false afterwards while
     * getToken still returns the token.
     */
    fun clearExceptToken() {
        context.removePref(context.getString(R.string.is_personalized_key))
        context.removePref(context.getString(R.string.step_key))
        context.removePref(context.getString(R.string.current_language))
    }

    fun clearToken() {
        context.removePref(context.getString(R.string.token_key))
    }
}

/*
 * Works out which of the three supported interface languages the app uses, stores the user's
 * choice in the application's preference manager, and pushes a language into the default locale
 * and the resources configuration. A stored code takes priority over the device locale. Any code
 * that matches no entry falls back to English. Saving and applying are separate calls, and callers
 * make both.
 */
package com.symeren.android.ui.settings.change_language

import android.content.Context
import android.os.Build
import android.support.annotation.StringRes
import com.symeren.android.R
import com.symeren.android.util.symerenApplication
import org.jetbrains.anko.configuration
import org.jetbrains.anko.displayMetrics
import java.util.ArrayList
import java.util.Locale

class AppLanguageManager(context: Context) {
    private val appContext = context
    private val preferences = appContext.symerenApplication.spManager

    /**
     * Each entry pairs the code that stored and device codes are matched against with the string
     * resource used as its display name.
     */
    enum class Language(val languageCode: String, @StringRes val stringRes: Int) {
        ENGLISH("en", R.string.text_english),
        CHINESE("zh", R.string.text_chinese),
        RUSSIAN("ru", R.string.text_russian);

        companion object {
            /**
             * Matching ignores case, so "EN" gives ENGLISH, while an unlisted code such as "de"
             * gives null and leaves the fallback to the caller.
             */
            fun fromCode(languageCode: String): Language? {
                for (l in values()) {
                    if (l.languageCode.equals(languageCode, true)) {
                        return l
                    }
                }
                return null
            }
        }
    }

    /**
     * An unrecognised stored code maps to English, not to the device language. The device locale
     * is read only when nothing has been stored.
     */
    fun getSavedLanguage(): Language {
        val languageCode = preferences.getLanguage()
        if (languageCode != null) {
            var language = Language.fromCode(languageCode)
            if (language == null) {
                language = Language.ENGLISH
            }
            return language!!
        }
        return resolveDeviceLanguage()
    }

    fun saveLanguage(language: Language) {
        preferences.saveLanguage(language.languageCode)
    }

    /**
     * A device set to "ru" gives RUSSIAN, while one set to "de" falls back to ENGLISH.
     */
    private fun resolveDeviceLanguage(): Language {
        var language = Language.fromCode(getDeviceLanguageCode())
        if (language == null) {
            language = Language.ENGLISH
        }
        return language!!
    }

    /**
     * From API 24 the configuration holds a list of locales, and the first entry is the primary
     * one. Older versions expose only a single locale field.
     */
    private fun getDeviceLanguageCode(): String {
        val config = appContext.resources.configuration
        return if (Build.VERSION.SDK_INT >= 24) {
            config.locales.get(0).language
        } else {
            @Suppress("DEPRECATION")
            config.locale.language
        }
    }

    /**
     * Returns a new mutable list in declaration order: English, Chinese, Russian.
     */
    fun getLanguages(): ArrayList<Language> {
        val languages = ArrayList<Language>()
        languages.addAll(Language.values())
        return languages
    }

    /**
     * The Locale is built from the language code alone, so it carries no region. Views that are
     * already inflated keep their old text, which is why the activity relaunches MainActivity
     * afterwards.
     */
    fun applyLanguage(language: Language) {
        val locale = Locale(language.languageCode)
        Locale.setDefault(locale)
        val config = appContext.configuration
        config.setLocale(locale)
        appContext.resources.updateConfiguration(config, appContext.displayMetrics)
    }
}

/*
 * Backs a list with one row per language, showing its localized name and a check icon only on the
 * selected language. A tapped row is reported to LanguageCallback; the adapter does not move the
 * check itself. The owner must call setSelectedLanguage to move it. Each setter redraws every row
 * through notifyDataSetChanged.
 */
package com.symeren.android.ui.settings.change_language

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.symeren.android.R
import com.symeren.android.ui.settings.change_language.AppLanguageManager.Language
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

class LanguageAdapter(
    private val context: Context,
    private val languageCallback: LanguageCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * setLanguages keeps the caller's list reference rather than a copy.
     */
    private var languages = ArrayList<Language>()
    /**
     * The check sits on English until setSelectedLanguage is called.
     */
    private var selectedLanguage: Language = Language.ENGLISH

    override fun getItemCount(): Int {
        return languages.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LanguageViewHolder(parent.inflate(R.layout.list_item_language))
    }

    /**
     * The cast holds only because onCreateViewHolder never creates any other holder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LanguageViewHolder).bind(position, languages)
    }

    fun setSelectedLanguage(language: Language) {
        selectedLanguage = language
        notifyDataSetChanged()
    }

    fun setLanguages(languages: ArrayList<Language>) {
        this.languages = languages
        notifyDataSetChanged()
    }

    fun getContext(): Context = context

    fun getCallback(): LanguageCallback = languageCallback

    inner class LanguageViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * As an inner class, the holder reads the adapter's current selectedLanguage each time a
         * row is bound.
         */
        fun bind(position: Int, languages: ArrayList<Language>) {
            val language = languages[position]
            val visibility = if (selectedLanguage == language) View.VISIBLE else View.GONE
            itemView.findViewById<TypefaceTextView>(R.id.language_item_tv_name).text =
                getContext().getString(language.stringRes)
            itemView.findViewById<ImageView>(R.id.language_item_iv_check).visibility = visibility

            // The listener is replaced on every bind, so a recycled row reports the language at
            // its present position.
            itemView.onClick {
                getCallback().onLanguageSelected(language)
            }
        }
    }

    /**
     * ChangeLanguageActivity implements this to save and apply the language the user taps.
     */
    interface LanguageCallback {
        fun onLanguageSelected(language: AppLanguageManager.Language)
    }
}

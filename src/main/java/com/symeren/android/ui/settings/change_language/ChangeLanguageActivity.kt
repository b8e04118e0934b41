/*
 * Shows the supported languages with a check beside the current one. When the user taps a
 * language, it is saved, applied and the main screen is relaunched in a fresh task. onCreate
 * builds the toolbar, the manager and the adapter before it reads the saved language, because the
 * callback and the adapter depend on them. The adapter receives items only inside onCreate, so no
 * tap can reach the callback before appLanguageManager, which is lateinit, has been assigned.
 */
package com.symeren.android.ui.settings.change_language

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.Toolbar
import com.symeren.android.R
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.main.MainActivity
import com.symeren.android.ui.widget.typeface.TypefaceTextView

class ChangeLanguageActivity : BaseActivity() {

    private lateinit var appLanguageManager: AppLanguageManager
    private var adapter: LanguageAdapter? = null
    /**
     * Saving lets a later cold start restore the choice through getSavedLanguage. Applying it
     * means the relaunched MainActivity inflates its views under the new locale.
     */
    private val languageCallback = object : LanguageAdapter.LanguageCallback {
        override fun onLanguageSelected(language: AppLanguageManager.Language) {
            appLanguageManager.saveLanguage(language)
            appLanguageManager.applyLanguage(language)
            adapter?.setSelectedLanguage(language)
            // Together the three flags replace the whole task, so no screen inflated under the old
            // language stays in the back stack. finish also closes this screen.
            val i = Intent(this@ChangeLanguageActivity, MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            finish()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.languages_toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val tvTitle: TypefaceTextView? =
            findViewById(R.id.languages_toolbar_tv_title)
        tvTitle?.text = getString(R.string.text_change_language)
        findViewById<Toolbar>(R.id.languages_toolbar).setNavigationIcon(R.drawable.ic_back)
        // Going back closes the screen without changing the language.
        findViewById<Toolbar>(R.id.languages_toolbar).setNavigationOnClickListener { finish() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_language)
        setupToolbar()
        appLanguageManager = AppLanguageManager(this)
        adapter = LanguageAdapter(this, languageCallback)
        val rv: RecyclerView = findViewById(R.id.languages_rv)
        rv.setAdapter(adapter)
        rv.setLayoutManager(LinearLayoutManager(this))
        // The next line turns off change animations, so the check mark moves without rows
        // cross-fading when notifyDataSetChanged redraws them.
        rv.setHasFixedSize(true)
        (rv.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(false)
        val currentLanguage = appLanguageManager.getSavedLanguage()
        val languages = appLanguageManager.getLanguages()
        // Both setters call notifyDataSetChanged. Until setLanguages runs the item count is zero,
        // so this first call draws no rows.
        adapter?.setSelectedLanguage(currentLanguage)
        adapter?.setLanguages(languages)
    }
}

/*
 * Settings menu that opens sub-screens and static web pages, and handles sign-out. onCreate
 * enables the change-password row only when the launching intent says an email is linked. It then
 * creates the presenter and attaches a click handler to each row. Sign-out goes through a
 * confirmation dialog, stops the push service and asks the presenter to sign out. The presenter
 * calls navigateToWelcome when it finishes.
 */
package com.symeren.android.ui.settings

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.baidu.android.pushservice.PushManager
import com.symeren.android.R
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.auth.welcome.WelcomeActivity
import com.symeren.android.ui.settings.change_language.ChangeLanguageActivity
import com.symeren.android.ui.settings.change_password.ChangePasswordActivity
import com.symeren.android.ui.settings.notifications.NotificationsSettingsActivity
import com.symeren.android.ui.settings.static_page.StaticPageActivity
import com.symeren.android.ui.tags.preferences.UserTagsActivity
import com.symeren.android.ui.tutorial.TutorialActivity
import kotlinx.android.synthetic.main.activity_settings.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class SettingsActivity : BaseActivity(), SettingsContract.SettingsView {

    private lateinit var presenter: SettingsContract.SettingsPresenter

    override fun navigateToWelcome() {
        val intent = intentFor<WelcomeActivity>()
        // CLEAR_TASK together with NEW_TASK replaces the whole back stack with the welcome screen,
        // so Back cannot return to screens opened while signed in.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Resolves both string resources and passes them as the "title" and "url" extras.
     */
    private fun openStaticPage(titleRes: Int, urlRes: Int) =
            startActivity<StaticPageActivity>("title" to getString(titleRes),
                    "url" to getString(urlRes))

    private fun setupToolbar() {
        setSupportActionBar(settings_toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        settings_toolbar_tv_title?.text = getString(R.string.text_settings)
        settings_toolbar.setNavigationIcon(R.drawable.ic_back)
        settings_toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        setupToolbar()

        // Defaults to false, so the change-password row stays disabled when the extra is missing.
        val isEmailLinked = intent.getBooleanExtra("isEmailLinked", false)
        // A disabled view does not fire its click listener. The grey text color set below shows
        // the user the row is inactive.
        settings_fl_change_password.isEnabled = isEmailLinked
        settings_tv_change_password.textColor = ContextCompat.getColor(this, if (isEmailLinked)
            android.R.color.black
        else
            R.color.color_grey)

        presenter = SettingsPresenterImpl(UserSessionRepository(this), this)

        settings_fl_tags.onClick {
            startActivity<UserTagsActivity>()
        }

        settings_fl_push.onClick {
            startActivity<NotificationsSettingsActivity>()
        }

        settings_fl_change_password.onClick {
            startActivity<ChangePasswordActivity>()
        }

        settings_fl_change_language.onClick {
            startActivity<ChangeLanguageActivity>()
        }

        settings_fl_tutorial.onClick {
            // Passes showBack=true to the tutorial screen.
            startActivity<TutorialActivity>("showBack" to true)
        }

        settings_fl_log_out.onClick {
            alert(R.string.text_are_you_sure, R.string.text_log_out) {
                okButton {
                    // Push work is stopped before the presenter's sign-out call starts, and it
                    // does not depend on that call succeeding.
                    PushManager.stopWork(baseContext)
                    presenter.signOut()
                }
                cancelButton {}
            }.show()
        }

        settings_fl_faq.onClick {
            openStaticPage(R.string.text_faq, R.string.text_url_faq)
        }

        settings_fl_terms.onClick {
            openStaticPage(R.string.text_terms_of_use, R.string.text_url_terms)
        }

        settings_fl_about_app.onClick {
            openStaticPage(R.string.text_about_app, R.string.text_url_about)
        }

        settings_fl_privacy.onClick {
            openStaticPage(R.string.text_privacy_policy, R.string.text_url_privacy)
        }
    }

    override fun onStop() {
        // Clearing on stop disposes a sign-out still in progress. In RxJava, disposal still runs
        // the presenter's doFinally block, so the session reset and navigation happen anyway.
        presenter.clear()
        super.onStop()
    }
}

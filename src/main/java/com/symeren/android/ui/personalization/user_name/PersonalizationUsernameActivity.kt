/*
 * Shows the username step of personalization: it receives the selected tags from the previous
 * screen, validates and lower-cases the typed name, and asks a presenter to save it through the
 * repository. When the presenter reports the name saved, it forwards both the tags and the name to
 * the recommended places screen; errors become toasts. A text watcher keeps the next button
 * enabled only for names of three or more characters and clears any shown validation error while
 * typing. The presenter's subscriptions and the dialog are torn down in onDestroy.
 */
package com.symeren.android.ui.personalization.user_name

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.crashlytics.android.Crashlytics
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.RecommendationRepository
import com.symeren.android.data.api.error.ErrorHandler.ErrorType
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.base2.Tag
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.personalization.recommended_places.RecommendedPlacesActivity
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.ValidateTextInputLayout
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_personalization_username.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class PersonalizationUsernameActivity : BaseActivity(), UserNameContract.UserNameView {

    private var presenter: PersonalizationUsernamePresenter? = null
    private var loadingDialog: ProcessProgressDialog? = null
    private var selectedTags: ArrayList<Tag> = ArrayList()
    /**
     * Set only when next is pressed and validation passes; onNameSaved reads it later, so it holds
     * the name that was actually sent.
     */
    private var userName: String? = null


    override fun showLoading() {
        loadingDialog?.showCancelable(false)
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    override fun showErrorMessage(errorObject: ErrorObject) {
        handleError(errorObject)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personalization_username)
        getAnalytics().track(EventType.PERSONALIZATION_USERNAME)
        loadingDialog = ProcessProgressDialog(this)
        presenter =
                PersonalizationUsernamePresenter(RecommendationRepository(this),this)
        // The "tags" key must match the one the tag-picking screen uses when it starts this
        // activity.
        selectedTags = intent.getParcelableArrayListExtra<Tag>("tags")
        personalization_username_iv_finish.onClick { finish() }
        personalization_username_btn_next.onClick {

            if (ValidateTextInputLayout.validateAll(personalization_username_til_username)) {
                // Lower-casing happens before both the save and the later navigation, so "Alex" is
                // saved and passed on as "alex".
                userName = personalization_username_til_username.editText?.text?.toString()?.toLowerCase()
                // Guards the non-null assertion below: a missing edit text or an empty result
                // shows a generic error instead of saving.
                if (userName.isNullOrEmpty()) {
                    showToast(R.string.text_internal_error)
                    return@onClick
                }
                presenter?.saveUserName(userName!!)
            }
        }

        personalization_username_til_username.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                personalization_username_til_username.clearError()
                // A length greater than two enables the button, so "ab" keeps it disabled and
                // "abc" enables it; the count is taken on the raw text, before lower-casing.
                personalization_username_btn_next.isEnabled =
                        (personalization_username_til_username.editText?.text?.length ?: 0) > 2
            }
        })
    }

    override fun onNameSaved() {
        // Navigation needs both a non-empty tag list and a name; otherwise nothing changes on
        // screen and the case is only reported to Crashlytics.
        if (selectedTags.isNotEmpty() && !userName.isNullOrEmpty()) {
            navigateToRecommendedPlaces(selectedTags, userName!!)
        } else {
            Crashlytics.logException(Exception("Personalization user name. Tags or username is null or empty"))
        }
    }

    override fun onDestroy() {
        // Drops a pending save so its callbacks never reach a destroyed activity; disposing skips
        // doOnTerminate, so the dialog is closed here.
        presenter?.dispose()
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    private fun navigateToRecommendedPlaces(tags: ArrayList<Tag>, userName: String) {
        startActivity<RecommendedPlacesActivity>("tags" to tags, "userName" to userName)
    }

    private fun handleError(errorObject: ErrorObject) {
        when (errorObject.errorType) {
            ErrorType.IO -> showToast(getString(R.string.text_no_internet))
            ErrorType.EVERYTHING_ELSE -> showToast(getString(R.string.text_internal_error))
            else -> showToast(errorObject.message)
        }
    }

}

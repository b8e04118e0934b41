/*
 * Shows the personalization tag-picking screen: on creation it builds a presenter that loads
 * recommended tags and shows them in a TagsFragment placed in a container. The fragment reports
 * each selection and deselection back here, where a running list decides whether the next button
 * is enabled. Pressing next passes that list under the "tags" key to the username screen. The
 * presenter's loading and error callbacks drive a non-cancelable progress dialog and toasts, and
 * its subscriptions are cleared when the activity is destroyed.
 */
package com.symeren.android.ui.personalization.tags

import android.os.Bundle
import com.symeren.android.R
import com.symeren.android.analytics.EventType
import com.symeren.android.data.RecommendationRepository
import com.symeren.android.data.UserSessionRepository
import com.symeren.android.data.api.error.ErrorHandler.ErrorType
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.base2.Tag
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.OnBoardingManager
import com.symeren.android.ui.personalization.user_name.PersonalizationUsernameActivity
import com.symeren.android.ui.tags.TagsFragment
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.util.getAnalytics
import com.symeren.android.util.showToast
import kotlinx.android.synthetic.main.activity_personalization_tags.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivity

class PersonalizationTagsActivity : BaseActivity(), TagsContract.TagsView, TagsFragment.TagSelectionListener {

    private var presenter: PersonalizationTagsPresenter? = null
    private var loadingDialog: ProcessProgressDialog? = null
    /**
     * Holds tags in the order the fragment reported them selected; its size gates the next button,
     * and the whole list is passed on as the "tags" extra.
     */
    private val selectedTags = ArrayList<Tag>()

    override fun showLoading() {
        loadingDialog?.showCancelable(false)
    }

    override fun hideLoading() {
        loadingDialog?.hide()
    }

    override fun showErrorMessage(errorObject: ErrorObject) {
        handleError(errorObject)
    }

    override fun showTags(tags: ArrayList<Tag>) {
        // Replacing rather than adding means a second showTags call swaps out the earlier fragment
        // instead of stacking another in the container.
        fragmentManager
            .beginTransaction()
            .replace(
                R.id.personalization_tags_container,
                TagsFragment.newInstance(tags)
            )
            .commit()
    }

    override fun onTagSelected(tag: Tag) {
        selectedTags.add(tag)
        // The button is enabled only with more than three entries, so the fourth selection enables
        // it and dropping back to three disables it again.
        personalization_tags_btn_next.isEnabled = selectedTags.size > 3
    }

    override fun onTagDeselected(tag: Tag) {
        selectedTags.remove(tag)
        personalization_tags_btn_next.isEnabled = selectedTags.size > 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personalization_tags)
        getAnalytics().track(EventType.PERSONALIZATION_TAGS)
        loadingDialog = ProcessProgressDialog(this)
        presenter = PersonalizationTagsPresenter(
            RecommendationRepository(this),
            UserSessionRepository(this),
            this
        )
        presenter?.loadTags()
        personalization_tags_iv_finish.onClick { finish() }
        personalization_tags_btn_next.onClick {
            // The "tags" key is the one the username screen reads its list from, so both sides
            // must use the same string.
            startActivity<PersonalizationUsernameActivity>("tags" to selectedTags)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the onboarding step is advanced each time
        // the screen comes back.
        OnBoardingManager.advance(this,  OnBoardingManager.Step.LOGGED_IN)
    }

    override fun onStop() {
        super.onStop()
        // Hides the dialog whenever the screen stops, so a load still running does not leave it
        // showing.
        hideLoading()
    }

    private fun handleError(errorObject: ErrorObject) {
        // IO failures and the catch-all type get fixed strings; any other type shows the error's
        // own message.
        when (errorObject.errorType) {
            ErrorType.IO -> showToast(getString(R.string.text_no_internet))
            ErrorType.EVERYTHING_ELSE -> showToast(getString(R.string.text_internal_error))
            else -> showToast(errorObject.message)
        }
    }

}

/*
 * Lets the user choose preferred tags. The presenter loads them, this screen shows them in a tags
 * fragment and tracks the current selection, and tapping Done hands that selection to the
 * presenter to save. The presenter reports back through the view callbacks: it calls hideLoading
 * when a request starts and dismissLoading when it ends, then showTags, close or an error
 * callback. Selection changes arrive from the fragment through TagSelectionListener.
 */
package com.symeren.android.ui.tags.preferences

import android.os.Bundle
import android.support.v7.widget.Toolbar
import com.symeren.android.R
import com.symeren.android.data.RecommendationRepository
import com.symeren.android.data.api.error.ErrorHandler
import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.base2.Tag
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.tags.TagsFragment
import com.symeren.android.ui.widget.ProcessProgressDialog
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.showToast
import org.jetbrains.anko.enabled
import org.jetbrains.anko.onClick

class UserTagsActivity : BaseActivity(), TagsFragment.TagSelectionListener,
    UserTagsContract.UserTagsView {

    private var presenter: UserTagsPresenterImpl? = null
    private var loadingDialog: ProcessProgressDialog? = null
    /**
     * Tags currently selected, seeded by showTags and changed by the selection callbacks. The Done
     * click passes this same list, so the presenter sees its contents at the moment of the tap.
     */
    private val selectedTags: ArrayList<Tag> = arrayListOf()

    override fun dismissLoading() {
        loadingDialog?.hide()
    }

    override fun onSaveError(errorObject: ErrorObject) {
        showErrorMessage(errorObject)
    }

    override fun close() {
        finish()
    }

    override fun showTags(tags: ArrayList<Tag>) {
        // Rebuilds the selection from the loaded tags that already come marked as selected, so a
        // reload does not keep earlier entries.
        selectedTags.clear()
        selectedTags.addAll(tags.filter { it.isSelected })

        findViewById<TypefaceTextView>(R.id.user_tags_tv_done).apply {
            // Done is enabled only with more than three selections: 3 leaves it disabled and 4
            // enables it. The same check runs again after every selection change.
            enabled = selectedTags.size > 3
        }

        fragmentManager.beginTransaction()
                .replace(R.id.user_tags_container,
                        TagsFragment.TagsFragmentFactory.newInstance(tags = tags))
                .commit()
    }

    /**
     * The presenter calls this when a request starts, and it calls showCancelable(false) on the
     * dialog. dismissLoading hides the dialog again when the request ends.
     */
    override fun hideLoading() {
        loadingDialog?.showCancelable(false)
    }

    override fun onTagSelected(tag: Tag) {
        // The list is a plain ArrayList, so a tag reported twice is counted twice toward the Done
        // threshold.
        selectedTags.add(tag)

        findViewById<TypefaceTextView>(R.id.user_tags_tv_done).apply {
            enabled = selectedTags.size > 3
        }
    }

    override fun onTagDeselected(tag: Tag) {
        // Removes only the first entry equal to the tag, and leaves the list unchanged if the tag
        // is absent.
        selectedTags.remove(tag)

        findViewById<TypefaceTextView>(R.id.user_tags_tv_done).apply {
            enabled = selectedTags.size > 3
        }
    }

    override fun isVersionWarningShown(errorObject: ErrorObject) {
        // Load failures from the presenter arrive here and get the same toast as save failures.
        showErrorMessage(errorObject)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_tags)

        initToolbar()

        loadingDialog = ProcessProgressDialog(this)
        // The dialog and presenter are created before loadTags, because the presenter calls back
        // into the view as soon as loading starts.
        presenter = UserTagsPresenterImpl(RecommendationRepository(this), this)

        findViewById<TypefaceTextView>(R.id.user_tags_tv_done).onClick {
            presenter?.saveTags(selectedTags)
        }

        presenter?.loadTags()
    }

    private fun showErrorMessage(errorObject: ErrorObject) {
        // IO errors map to the no-internet text and EVERYTHING_ELSE maps to the generic error
        // text. Any other type shows the error's own message and returns early, so only one toast
        // appears.
        val message = when (errorObject.errorType) {
            ErrorHandler.ErrorType.IO -> getString(R.string.text_no_internet)
            ErrorHandler.ErrorType.EVERYTHING_ELSE -> getString(R.string.text_internal_error)
            else -> {
                showToast(errorObject.message)

                return
            }
        }

        showToast(message)
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.user_tags_toolbar))

        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<Toolbar>(R.id.user_tags_toolbar).apply {
            setNavigationIcon(R.drawable.ic_back)

            setNavigationOnClickListener {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the presenter's subscriptions, so a request that finishes after destruction no
        // longer calls back into this activity.
        presenter?.apply {
            dispose()
        }
    }

    override fun onStop() {
        super.onStop()

        // Hides the dialog whenever the screen stops, so it does not stay up while the activity is
        // not visible.
        loadingDialog?.hide()
    }
}

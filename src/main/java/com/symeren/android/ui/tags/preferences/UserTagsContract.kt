/*
 * Pairs a tags view that shows tags, hides loading, closes and reports save errors with a
 * presenter that loads tags, saves an ArrayList of them and is disposed.
 */
package com.symeren.android.ui.tags.preferences

import com.symeren.android.data.api.error.ErrorObject
import com.symeren.android.model.base2.Tag

interface UserTagsContract {

    interface UserTagsView {
        fun showTags(tags: ArrayList<Tag>)
        fun hideLoading()
        fun dismissLoading()
        fun close()
        fun onSaveError(errorObject: ErrorObject)
        fun isVersionWarningShown(errorObject: ErrorObject)
    }

    interface UserTagsPresenter {
        fun loadTags()
        fun saveTags(tags: ArrayList<Tag>)
        fun dispose()
    }
}

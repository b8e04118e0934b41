/*
 * Defines a tags view that shows tags, errors and loading state, and a presenter that adds nothing
 * beyond Refreshable.
 */
package com.symeren.android.ui.personalization.tags;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.base2.Tag;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

public interface TagsContract {
    interface TagsView {
        void showTags(final ArrayList<Tag> tags);
        void showErrorMessage(final ErrorObject error);
        void showLoading();
        void hideLoading();
    }

    interface TagsPresenter
        extends
        Refreshable {

    }

}

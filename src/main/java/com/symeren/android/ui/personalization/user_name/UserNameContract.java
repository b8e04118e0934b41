/*
 * Declares a user-name view with loading, error and name-saved callbacks, and a presenter limited
 * to Refreshable.
 */
package com.symeren.android.ui.personalization.user_name;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.Refreshable;

public interface UserNameContract {
    interface UserNameView{
        void showLoading();
        void showErrorMessage(final ErrorObject error);
        void hideLoading();
        void onNameSaved();
    }

    interface UserNamePresenter
        extends
        Refreshable {
    }
}

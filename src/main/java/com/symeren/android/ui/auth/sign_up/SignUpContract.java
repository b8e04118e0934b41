/*
 * Pairs a view with loading, success and error states and a refreshable presenter that registers a
 * whole User object rather than separate fields.
 */
package com.symeren.android.ui.auth.sign_up;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.user.User;
import com.symeren.android.ui.Refreshable;

public interface SignUpContract {

    interface SignUpView {

        public void showError(ErrorObject object);
        public void showLoading();
        public void hideLoading();
        public void showSuccess();

    }

    interface SignUpPresenter extends Refreshable {

        public void register(User user);
    }
}

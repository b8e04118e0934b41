/*
 * Pairs a view with loading, success and error states and a refreshable presenter that sets a new
 * password from two password entries and a token.
 */
package com.symeren.android.ui.auth.recover_password;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.Refreshable;

public interface RecoverPasswordContract {

    interface RecoverPasswordView {

        public void showError(ErrorObject object);
        public void showLoading();
        public void hideLoading();
        public void showSuccess();

    }

    interface RecoverPasswordPresenter extends Refreshable {

        public void resetPassword(String newPassword, String confirmPassword, String token);
    }
}

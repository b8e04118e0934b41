/*
 * Pairs a view with loading, success and error states and a refreshable presenter that asks for a
 * reset email for one address.
 */
package com.symeren.android.ui.auth.forgot_password;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.Refreshable;

public interface ForgotPasswordContract {

    interface ForgotPasswordView {

        public void showError(ErrorObject object);
        public void showLoading();
        public void hideLoading();
        public void showSuccess();

    }

    interface ForgotPasswordPresenter extends Refreshable {

        public void sendResetEmail(String email);
    }
}

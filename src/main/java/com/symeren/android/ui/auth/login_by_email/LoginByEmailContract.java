/*
 * Pairs a view with loading, success and error states and a refreshable presenter that logs in
 * from an email and password pair.
 */
package com.symeren.android.ui.auth.login_by_email;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.Refreshable;

public interface LoginByEmailContract {

    interface LoginByEmailView {


        public void showError(ErrorObject object);
        public void showLoading();
        public void hideLoading();
        public void showSuccess();

    }

    interface LoginByEmailPresenter extends Refreshable {

        public void loginWithEmail(String email, String password);
    }
}

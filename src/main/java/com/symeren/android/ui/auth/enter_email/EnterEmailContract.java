/*
 * Pairs a view that shows loading, success or a send-email failure with a refreshable presenter
 * that takes an email, a referrer and a pass phrase.
 */
package com.symeren.android.ui.auth.enter_email;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.Refreshable;

public interface EnterEmailContract {

    interface EnterEmailView {

        public void onSendEmailFailure(ErrorObject object);
        void hideLoading();
        void showSuccess();
        void showLoading();
    }

    interface EnterEmailPresenter extends Refreshable {

        public void proceedWithEmail(String email, String referrer, String passPhrase);
    }
}

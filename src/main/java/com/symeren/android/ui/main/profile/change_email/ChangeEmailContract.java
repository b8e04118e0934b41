/*
 * Interfaces for changing a user's email: actions to request a change for an address and to verify
 * it with a code, and a view for the resulting user, errors and cancellation.
 */
package com.symeren.android.ui.main.profile.change_email;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.user.User;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

public interface ChangeEmailContract {

    interface ChangeEmailView extends ClickCallbacks {
        void showEmailUpdated(User updatedUser);
        void showEmailChanged(User user);
        void showVerifyError(ErrorObject errorObject);
        void isVersionWarningShown(ErrorObject errorObject);
        void onCancel();
    }

    interface ChangeEmailActions extends Refreshable {
        void requestEmailChange(String email);
        /**
         * Second step, taking the address together with a code.
         */
        void verifyEmailChange(String email, String code);
    }
}

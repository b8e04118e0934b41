/*
 * Pairs a view that also takes click callbacks with a refreshable presenter offering two login
 * routes: by a provider name, or by duid, platformid and token.
 */
package com.symeren.android.ui.auth.welcome;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

public interface WelcomeContract {

    interface WelcomeView extends ClickCallbacks{

        /**
         * Despite its question-like name, this returns nothing and takes an error object.
         */
        public void isVersionWarningShown(ErrorObject object);
        public void showWeChatError(ErrorObject e);
        public void hideLoading();
        public void showSuccess();
        public void showEmailSuccess();

    }

    interface WelcomePresenter extends Refreshable {

        public void loginWithProvider(String provider);

        public void loginWithCredentials(String duid, String platformid, String token);

    }
}

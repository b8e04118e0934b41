/*
 * Declares only the view side of the main screen: user display, loading, an error state and
 * logout.
 */
package com.symeren.android.ui.main;

import com.symeren.android.model.user.User;

public interface MainContract {

    interface MainView {
        void showUser(User user);

        void showLoading();

        void hideLoading();

        void showError();

        void logout();
    }
}

// Stand-in for the Facebook SDK's CallbackManager (com.facebook): holds the callbacks registered for a screen's
// Facebook logins. Facebook login is a sign-in service that can't be reached here; the stand-in login
// (login/LoginManager) answers without opening a screen, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}

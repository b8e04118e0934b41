// Stand-in for the Facebook SDK's LoginManager (com.facebook.login), which signs the user in with Facebook.
// Facebook login is a sign-in service that can't be reached here, so nobody can sign in: a login is cancelled
// (the callback's onCancel), unless a test has set, with setNextLoginToken, the token that the next login grants
// (onSuccess). The answer comes on the main thread once the calling code has returned, as after a login screen.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static String nextLoginToken;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /** For tests: the token the next login grants (one login only); null: the next login is cancelled. */
    public static void setNextLoginToken(String token) {
        nextLoginToken = token;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final String token = nextLoginToken;
        nextLoginToken = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target == null) {
                    return;
                }
                if (token == null) {
                    target.onCancel();
                } else {
                    target.onSuccess(new LoginResult(new AccessToken(token)));
                }
            }
        });
    }
}

// Stand-in for the Facebook SDK's FacebookCallback (com.facebook): how a Facebook login reports its outcome.
// Facebook login is a sign-in service that can't be reached here; see login/LoginManager.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

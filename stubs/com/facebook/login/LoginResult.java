// Stand-in for the Facebook SDK's LoginResult (com.facebook.login): what a successful Facebook login returns.
// Facebook login is a sign-in service that can't be reached here; see LoginManager.
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}

// Stand-in for the Facebook SDK's AccessToken (com.facebook): the token a Facebook login grants.
// Facebook login is a sign-in service that can't be reached here; see login/LoginManager.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

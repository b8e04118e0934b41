// Stand-in for the Facebook SDK's FacebookException (com.facebook), the error a Facebook login reports.
// Facebook login is a sign-in service that can't be reached here; see login/LoginManager.
package com.facebook;

public class FacebookException extends RuntimeException {
}

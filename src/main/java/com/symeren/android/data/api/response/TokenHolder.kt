/*
 * Holds a token string and a logged-in flag, defaulting to an empty token and false.
 */
package com.symeren.android.data.api.response

class TokenHolder(
    var token: String = "",
    var loggedIn: Boolean = false
)

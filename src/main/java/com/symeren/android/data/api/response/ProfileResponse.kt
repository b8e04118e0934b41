/*
 * Wraps a single User, defaulting to a new User when none is given.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.user.User

class ProfileResponse(
    val user: User = User()
)

/*
 * Wraps a fixed mutable list of User entries, empty by default.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.user.User

class UserList(
    val listOfUsers: MutableList<User> = ArrayList()
)

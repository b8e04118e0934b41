/*
 * Wraps an optional token string that cannot change after construction.
 */
package com.symeren.android.model.notifications.settings

class Token : NotificationBase {

    val value: String?

    @JvmOverloads
    constructor(value: String? = null) {
        this.value = value
    }
}

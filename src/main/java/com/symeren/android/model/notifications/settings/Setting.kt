/*
 * Holds one notification group setting: a group index and an enabled flag. setActive and
 * setBadgeVisible both write the flag, and isEnabled reads it.
 */
package com.symeren.android.model.notifications.settings

class Setting : NotificationBase, BadgeSettings {

    private var groupId: Int
    private var enabled: Boolean = false

    override fun getBadgeCount(): Int = groupId

    override fun setBadgeVisible(visible: Boolean) {
        enabled = visible
    }

    val groupIndex: Int
        get() = groupId

    @JvmOverloads
    constructor(groupIndex: Int = -1, associationStatus: Boolean = false) {
        this.groupId = groupIndex
        this.enabled = associationStatus
    }

    fun setActive(active: Boolean) {
        enabled = active
    }

    val isEnabled: Boolean get() =
        enabled
}

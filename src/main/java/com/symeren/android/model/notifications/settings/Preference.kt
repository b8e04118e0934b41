/*
 * Holds one selectable notification preference: an index, a selected flag and an optional Business
 * icon, behind the NotificationBase and BadgeSettings interfaces.
 */
package com.symeren.android.model.notifications.settings

import com.symeren.android.model.place.Business

class Preference : NotificationBase, BadgeSettings {

    var index: Int
    private var selected: Boolean = false
    var icon: Business?

    override fun getBadgeCount(): Int = index

    override fun setBadgeVisible(visible: Boolean) {
        selected = visible
    }

    @JvmOverloads
    constructor(preferenceIndex: Int = 0, isSelected: Boolean = false, iconData: Business? = null) {
        this.index = preferenceIndex
        this.selected = isSelected
        this.icon = iconData
    }

    fun setChecked(checked: Boolean) {
        this.selected = checked
    }

    val isSelected: Boolean get() =
        selected

    fun setPosition(position: Int) {
        this.index = position
    }
}

package com.symeren.android.model.notifications.settings

import com.symeren.android.model.place.Business

class Preference : NotificationBase, BadgeSettings {

    private var index: Int
    private var selected: Boolean = false
    private var icon: Business?

    override val badgeCount: Int
        get() = index
    /**
     * The badge mirrors the selection, so setting badgeVisible and calling setChecked change the
     * same flag.
     */
    override var badgeVisible: Boolean
        get() = selected
        set(visible) {
            selected = visible
        }

    @JvmOverloads
    constructor(preferenceIndex: Int = 0, isSelected: Boolean = false, iconData: Business? = null) {
        this.index = preferenceIndex
        this.selected = isSelected
        this.icon = iconData
    }

    fun getIndex(): Int =
        index

    fun setChecked(checked: Boolean) {
        this.selected = checked
    }

    fun isSelected(): Boolean =
        selected

    /**
     * badgeCount reports this index, so repositioning also changes the badge count.
     */
    fun setPosition(position: Int) {
        this.index = position
    }

    fun setIcon(icon: Business?) {
        this.icon = icon
    }

    fun getIcon(): Business? =
        icon
}

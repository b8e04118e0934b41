/*
 * Holds an event's bonuses and bonus text; isExpanded is true only when both the list and the text
 * are empty.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

import com.symeren.android.model.event.EventBonus

import java.util.ArrayList

class BonusesItem(
    val eventBonuses: MutableList<EventBonus> = ArrayList(),
    var bonusDescription: String = ""
) : ExpandableItem {
    override val isExpanded get() = eventBonuses.isEmpty() && bonusDescription.isEmpty()
}

/*
 * Wraps a dress code string; isExpanded is true when it is empty.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

class DressCodeItem(var dressCode: String = "") : ExpandableItem {
    override val isExpanded: Boolean get() = dressCode.isEmpty()
}

/*
 * Labels an item with its title alone. The secondary text is always null.
 */
package com.symeren.android.model.label

class PlainLabel(private val title: String) : Labeled {
    override fun getPrimaryText() = title

    override fun getSecondaryText() = null
}

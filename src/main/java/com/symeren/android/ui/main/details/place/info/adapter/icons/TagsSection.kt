/*
 * Holds tags; isIconShown is true only when the list is empty.
 */
package com.symeren.android.ui.main.details.place.info.adapter.icons

class TagsSection(var tags: List<String> = ArrayList()) : IconProvider {

    override fun isIconShown(): Boolean {
        return tags.isEmpty()
    }
}

/*
 * Holds about text; isIconShown is true only when that text is empty.
 */
package com.symeren.android.ui.main.details.place.info.adapter.icons

class AboutBlock(var about: String = "") : IconProvider {

    override fun isIconShown(): Boolean {
        return about.isEmpty()
    }
}

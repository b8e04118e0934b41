package com.symeren.android.ui.widget.typeface

/**
 * Font files under src/main/assets. The order matches the values of the typeface attribute
 * (R.attr.typeface), so an attribute value is an ordinal here.
 */
enum class TypefacePath(val path: String) {
    ROBOTO_REGULAR("fonts/Roboto-Regular.ttf"),
    ROBOTO_MEDIUM("fonts/Roboto-Medium.ttf"),
    ROBOTO_BOLD("fonts/Roboto-Bold.ttf")
}

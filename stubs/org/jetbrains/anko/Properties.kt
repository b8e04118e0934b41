// Stand-in for Anko 0.9 (anko-sdk15) view properties: textColor, hintTextColor, enabled, topPadding.
@file:JvmName("Sdk15PropertiesKt")
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

/**
 * Reading textColor or hintTextColor gives the current colour here, whereas Anko's getters throw.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

var TextView.hintTextColor: Int
    get() = currentHintTextColor
    set(value) = setHintTextColor(value)

var View.enabled: Boolean
    get() = isEnabled
    set(value) {
        isEnabled = value
    }

var View.topPadding: Int
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

/*
 * Holds a single on/off filter switch, which is off by default.
 */
package com.symeren.android.model.filter

class BooleanFilter(var enabled: Boolean = false)

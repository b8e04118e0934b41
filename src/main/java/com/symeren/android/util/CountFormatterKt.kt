/*
 * Turns counts into display strings. formatLikes, formatCountOrEmpty and formatShortCount handle
 * small and non-positive values themselves. Larger values go to formatCompactNumber, which divides
 * by a power of 1000 and appends k, M or b. formatOrdinal picks a suffix from a string-array
 * resource.
 */
package com.symeren.android.util

import android.content.Context
import com.symeren.android.R

private val suffixes = arrayOf("k", "M", "b")

// Scales the number down by powers of 1000 and appends the matching suffix
private fun formatCompactNumber(context: Context, number: Int): String {
    val ordinalNumber = number.toDouble()
    // Gives log base 1000. For example, 1500 gives about 1.06, which truncates to magnitude 1 and
    // a divisor of 1000, so the scaled value is 1.5.
    val numberOrderOfMagnitude = Math.log(ordinalNumber) / Math.log(1000.0)
    val magnitude = numberOrderOfMagnitude.toInt()
    val magnitudeRaisedToThousand = Math.pow(1000.0, magnitude.toDouble())

    // Callers pass only values of 1000 or more, so magnitude is at least 1. Int tops out near 2.1
    // billion, so magnitude is at most 3 and stays within suffixes.
    val compactNumberSuffix = suffixes[magnitude - 1]
    val compactNumber = context.getString(R.string.text_format_double, ordinalNumber / magnitudeRaisedToThousand)
    // If text_format_double renders 2000/1000 as "2.0", the trailing ".0" is cut so the result
    // reads 2k.
    val compactNumberWithoutDecimalPlace = if (compactNumber.endsWith(".0")) {
        compactNumber.substring(0, compactNumber.length-2)
    } else compactNumber

    return context.getString(R.string.text_format_double_with_symbol,
        compactNumberWithoutDecimalPlace, compactNumberSuffix)
}

fun Int?.formatOrdinal(context: Context): String {
    val suffixes = context.resources.getStringArray(R.array.date_suffixes)
    // Values ending in 11, 12 or 13 use suffixes[0]. Any other value is indexed by its last digit,
    // so 22 uses suffixes[2], and the array needs ten entries. A null receiver uses suffixes[0]
    // and prints "null".
    val suffix = when(this?.rem(100)){
        11, 12, 13 -> suffixes[0]
        else -> {
            suffixes[this?.rem(10) ?: 0]
        }
    }

    return "$this$suffix"
}

fun Int.formatLikes(context: Context): String{
    return when{
        // Zero and negative counts show the like label in upper case, converted with the default
        // locale.
        this < 0 -> context.getString(R.string.text_like).toUpperCase()
        this == 0 -> context.getString(R.string.text_like).toUpperCase()
        this in 0..999 -> "$this"
        else -> formatCompactNumber(context, this)
    }
}

fun Int.formatCountOrEmpty(context: Context): String {
    return when {
        // Zero and negative counts produce an empty string.
        this < 0 -> ""
        this == 0 -> ""
        this in 0..999 -> "$this"
        else -> formatCompactNumber(context, this)
    }
}

fun Int.formatShortCount(context: Context): String {
    return when {
        // Counts up to 9999 are shown in full, so compact form starts at 10000.
        this < 0 -> "0"
        this in 0..9999 -> "$this"
        else -> formatCompactNumber(context, this)
    }
}

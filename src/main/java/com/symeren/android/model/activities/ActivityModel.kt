/*
 * Common contract for activity-feed entries: each model supplies a timestamp, builds its own
 * styled sentence from a Context and opens its related screen, while formatDate turns Unix seconds
 * into a relative date string through the shared formatRelativeDate helper.
 */
package com.symeren.android.model.activities

import android.content.Context
import android.text.SpannableStringBuilder
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.util.formatRelativeDate
import java.text.SimpleDateFormat
import java.util.Date

interface ActivityModel : BaseModel {

    val timestamp: Long

    fun buildText(context: Context): SpannableStringBuilder

    fun openScreen(ctx: Context)

    // seconds are given in Unix time and converted to milliseconds
    fun formatDate(
            context: Context,
            dateFormat: SimpleDateFormat,
            timeFormat: SimpleDateFormat,
            seconds: Long
    ): String = Date(seconds * 1000).formatRelativeDate(
            context = context,
            dateFormat = dateFormat,
            timeFormat = timeFormat
    )
}

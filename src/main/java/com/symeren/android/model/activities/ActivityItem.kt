/*
 * Describes one feed activity by a user, with a points value, and backs the shared ActivityModel
 * contract: the timestamp comes from createdAt, openScreen shows the details screen for placeId,
 * and buildText builds a one-line styled summary.
 */
package com.symeren.android.model.activities

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.crashlytics.android.Crashlytics
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import org.jetbrains.anko.startActivity

class ActivityItem(
    var placeId: Int = 0,
    var activityType: ActivityType = ActivityType.ATTEND,
    var resourceType: ResourceType = ResourceType.EVENT,
    var userName: String = "",
    var entityName: String = "",
    var points: Int = 0,
    var logoUrl: String = "",
    var currentUser: Boolean = false,
    var createdAt: Long = 0,
    var updatedAt: Long = 0
) : ActivityModel {

    override val timestamp: Long get() {
        return createdAt
    }

    override fun openScreen(context: Context) {
        // Only an Activity context can start the screen; any other Context logs a non-fatal
        // exception to Crashlytics and returns without navigating.
        val activity = context as? Activity ?: return run {
            Crashlytics.logException(Exception("RatingActivity. Unable to start particular screen"))
        }
        activity.startActivity<PlaceDetailsActivity>("placeId" to placeId)
    }

    override fun buildText(context: Context) = SpannableStringBuilder().apply {
        // prefix
        append(if (currentUser) context.getString(R.string.text_you) else userName.split(" ").first())
        append(" ")

        // activity message, highlighted
        val highlight = ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple))
        // The span starts here so it covers the phrase and number: with points 5 it spans
        // "<phrase> 5", excluding the trailing space.
        val start = length
        append(context.getString(R.string.text_put_a))
        append(" ")
        append(points.toString())
        setSpan(highlight, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        append(" ")

        // suffix
        append(context.getString(R.string.text_to))
        append(" ")
        append(context.getString(R.string.text_place).toLowerCase())
    }
}

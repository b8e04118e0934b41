/*
 * Feed entry for a user checking in to an event or following a place, depending on its resource
 * type. buildText puts together the actor's first name or the localized "you", a purple verb
 * phrase and a type-specific suffix, and openScreen launches the event or place details screen for
 * entityId. Both branch on the private feedType, which resourceType exposes; other types are only
 * logged.
 */
package com.symeren.android.model.activities

import com.symeren.android.app.log.Logger
import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.crashlytics.android.Crashlytics
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import org.jetbrains.anko.startActivity

class CheckInActivityModel(
        var entityId: Int = 0,
        var activityType: ActivityType = ActivityType.ATTEND,
        private var feedType: ResourceType = ResourceType.EVENT,
        var userName: String = "",
        var entityName: String = "", // event / place
        var resourceId: Long = 0,
        var currentUser: Boolean = false,
        override var timestamp: Long = 0,
        var logoUrl: String = ""
) : ActivityModel {

    override fun openScreen(ctx: Context) {
        // A non-Activity context can't launch the screen, so the failure is reported to
        // Crashlytics and nothing opens.
        val activity = ctx as? Activity
        if (activity == null) {
            Crashlytics.logException(Exception("CheckInActivity. Unable to start particular screen"))
            return
        }
        // The two details screens read the id under different extra keys, "id" and "placeId".
        when (feedType) {
            ResourceType.EVENT -> activity.startActivity<EventDetailsActivity>(
                    "id" to entityId
            )
            ResourceType.PLACE -> activity.startActivity<PlaceDetailsActivity>(
                    "placeId" to entityId
            )
            else -> Logger.log("Unused feed type $feedType")
        }
    }

    var resourceType: ResourceType
        get() = feedType
        set(resourceType) {
            this.feedType = resourceType
        }

    /**
     * Any type other than EVENT or PLACE gets the place checkmark icon after the Logger.log call.
     */
    val iconRes: Int get() = when (feedType) {
        ResourceType.EVENT -> R.drawable.ic_calendar_with_star
        ResourceType.PLACE -> R.drawable.ic_checkmark_big
        else -> {
            Logger.log("Unused feed type $feedType")
            R.drawable.ic_checkmark_big
        }
    }

    override fun buildText(ctx: Context): SpannableStringBuilder = SpannableStringBuilder().apply {
        // Only the first space-separated word of userName is shown, so "Anna Lee" becomes "Anna";
        // an empty name yields an empty first word.
        append((if (currentUser) ctx.getString(R.string.text_you) else userName.split(" ").first())).append(" ")

        val spans = listOf(
                ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.color_purple))
        )

        // start is taken after the name and its space, so the purple span covers only the verb
        // phrase; for an unknown type nothing is appended and the span is empty.
        val start = this.length
        when (feedType) {
            ResourceType.EVENT -> {
                append(ctx.getString(R.string.text_checked_in))
            }
            ResourceType.PLACE -> {
                append(ctx.getString(R.string.text_started_to_follow))
            }
            else -> Logger.log("Unused resourceType $feedType")
        }
        val end = this.length

        spans.forEach {
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the suffix appended next from taking on the color.
            setSpan(it, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Suffix
        append(" ")

        val suffix = when (feedType) {
            ResourceType.EVENT -> ctx.getString(R.string.text_in_event)
            // The enum name is lowercased, so PLACE gives "place" rather than a localized string.
            ResourceType.PLACE -> feedType.name.toLowerCase()
            else -> {
                Logger.log("Unused resourceType $feedType")
                ""
            }
        }
        append(suffix)
    }
}

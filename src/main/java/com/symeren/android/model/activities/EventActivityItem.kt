/*
 * Models an event entry in an activity list: buildText writes actor, purple action phrase and
 * event noun, iconResId picks the matching icon, and openScreen opens EventDetailsActivity. Text
 * and icon branch only on activityType, and types other than FOLLOW and ATTEND are logged and get
 * a fallback.
 */
package com.symeren.android.model.activities

import android.app.Activity
import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.crashlytics.android.Crashlytics
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.details.event.EventDetailsActivity

import org.jetbrains.anko.startActivity

import com.symeren.android.app.log.Logger

class EventActivityItem(
        var itemId: Int = 0,
        var activityType: ActivityType = ActivityType.ATTEND,
        var feedType: ResourceType = ResourceType.EVENT,
        var userName: String = "",
        var entityName: String = "",
        var updatedAt: Long = 0L,
        var isSelf: Boolean = false,
        override var timestamp: Long = 0L,
        var avatarUrl: String = ""
) : ActivityModel {

    /**
     * Only an Activity context can start the screen, with itemId under the "id" extra; any other
     * Context is reported to Crashlytics as a non-fatal exception and nothing opens.
     */
    override fun openScreen(context: Context) {
        when (context) {
            is Activity -> context.startActivity<EventDetailsActivity>("id" to itemId)
            else -> Crashlytics.logException(Exception("EventActivity. Unable to start particular screen"))
        }
    }

    /**
     * Recomputed on each read; unhandled types are logged and share the FOLLOW icon.
     */
    @get:DrawableRes
    val iconResId: Int get() {
        return when (activityType) {
            ActivityType.FOLLOW -> R.drawable.ic_calendar_outline
            ActivityType.ATTEND -> R.drawable.ic_checkmark_calendar
            else -> {
                Logger.log("Unused activity type $activityType")
                R.drawable.ic_calendar_outline
            }
        }
    }

    /**
     * For FOLLOW with userName "Anna Smith" and isSelf false, the result is "Anna", a space, the
     * is-interested phrase in purple, a space, then the in-event phrase; isSelf swaps in the you
     * string and the are-interested form.
     */
    override fun buildText(context: Context): SpannableStringBuilder {
        val text = SpannableStringBuilder()
                .append(if (isSelf) context.getString(R.string.text_you) else userName.split(" ").first())
                .append(" ")

        val span = arrayOf<Any>(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple)))
        // Taken after "Anna " (5 chars), so the span covers only the action appended next;
        // EXCLUSIVE_EXCLUSIVE keeps the later space uncolored.
        val start = text.length
        when (activityType) {
            ActivityType.FOLLOW -> text.append(context.getString(if (isSelf) R.string.text_are_interested else R.string.text_is_interested))
            ActivityType.ATTEND -> text.append(context.getString(R.string.text_will_attend))
            else -> Logger.log("Unused activity type $activityType")
        }
        // Highlight the action part of the sentence
        span.forEach {
            text.setSpan(it, start, text.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text.append(" ")

        // ATTEND reuses the lowercased event noun; unhandled types return early, leaving the text
        // ending in a space.
        val additionalText = when (activityType) {
            ActivityType.FOLLOW -> context.getString(R.string.text_in_event)
            ActivityType.ATTEND -> context.getString(R.string.text_event).toLowerCase()
            else -> {
                Logger.log("Unused activity type $activityType")
                return text
            }
        }

        text.append(additionalText)

        return text
    }
}

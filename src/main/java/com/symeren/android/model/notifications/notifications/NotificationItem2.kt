/*
 * Holds one server notification with a title, an optional subtitle and event details, and builds
 * the styled text shown for it. buildHighlightedTitle and buildRewardText both find each listed
 * phrase by its first occurrence and give it purple color and a bold typeface. buildRewardText
 * also inserts an icon beside each phrase that carries one. formatEventTime fills a schedule
 * string from eventTime (in seconds) and placeName. Through NotificationItem the item reports
 * notificationId as its type code and sentAt as its timestamp, and setTimestamp writes sentAt.
 */
package com.symeren.android.model.notifications.notifications

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.user.User
import com.symeren.android.ui.widget.CustomTypefaceSpan
import com.symeren.android.util.formatOrdinal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class NotificationItem2 : NotificationItem {

    var notificationId: Int = 0
    var eventName: String = ""
    var placeId: Int = 0
    var placeName: String = ""
    var titleString: String = ""
    /**
     * Phrases to emphasize inside titleString. A phrase that does not occur there is ignored.
     */
    var highlightTitles: List<String> = arrayListOf()
    var subtitle: String? = null
    /**
     * Phrases to emphasize inside subtitle, each with an optional icon and icon position.
     */
    var rewardHighlights: List<RewardHighlight> = arrayListOf()
    /**
     * Seconds, not milliseconds; formatEventTime multiplies by 1000.
     */
    var eventTime: Long = 0
    var createdAt: Long = 0
    var sentAt: Long = 0
    var user: User = User()
    var resourceType: ResourceType = ResourceType.EVENT

    override fun getTypeCode(): Int = notificationId

    override fun getTimestamp(): Long = sentAt

    constructor()

    /**
     * Copies each argument into the matching property. highlightTitleStrings is stored as
     * highlightTitles, and lists keep the caller's reference.
     */
    constructor(notificationId: Int = 0, createdAt: Long = 0, eventName: String = "", placeId: Int = 0, sentAt: Long = 0,
                placeName: String = "", eventTime: Long = 0, titleString: String = "",
                highlightTitleStrings: List<String> = arrayListOf(), subtitle: String? = null,
                rewardHighlights: List<RewardHighlight> = arrayListOf(), user: User = User(),
                resourceType: ResourceType = ResourceType.EVENT) {
        this.notificationId = notificationId
        this.createdAt = createdAt
        this.eventName = eventName
        this.placeId = placeId
        this.sentAt = sentAt
        this.placeName = placeName
        this.eventTime = eventTime
        this.titleString = titleString
        this.highlightTitles = highlightTitleStrings
        this.subtitle = subtitle
        this.rewardHighlights = rewardHighlights
        this.user = user
        this.resourceType = resourceType
    }

    val notificationKey: Int
        get() = notificationId
    /**
     * Writes sentAt, so getTimestamp returns this value afterwards.
     */
    fun setTimestamp(timestamp: Long) {
        this.sentAt = timestamp
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
// Building
////////////////////////////////////////////////////////////////////////////////////////////////////

    fun buildRewardText(context: Context, boldFont: Typeface): SpannableStringBuilder {
        // A null subtitle gives an empty builder, so no phrase matches and the result is empty.
        val message = SpannableStringBuilder(subtitle ?: "")

        for (info in rewardHighlights) {
            // Search runs on the message as already changed by earlier phrases, so spaces inserted
            // for earlier icons are already counted in this offset.
            val startIndex = message.indexOf(info.phrase)

            // Skip if not found
            if (startIndex == -1) continue

            val endIndex = startIndex + info.phrase.length
            val colorSpan = ForegroundColorSpan(
                ContextCompat.getColor(context, R.color.color_purple))
            message.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            message.setSpan(CustomTypefaceSpan(boldFont), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Just add a bold phrase if icon won't be added
            val icon = info.icon ?: continue
            // The !! throws if the resource id does not resolve to a drawable.
            val iconDrawable = ContextCompat.getDrawable(context, icon.resourceId)!!
            // A Drawable starts with empty bounds, and ImageSpan draws within them, so without
            // this line the icon would have no size.
            iconDrawable.setBounds(0, 0, iconDrawable.intrinsicWidth, iconDrawable.intrinsicHeight)
            val alignment = ImageSpan.ALIGN_BOTTOM
            val spaceSpan = ImageSpan(iconDrawable, alignment)

            // Two spaces go in before the phrase, or after it for a suffix icon. The exclusive
            // spans set above do not grow to cover them. For example, with a prefix icon a phrase
            // at 4..13 becomes 6..15, and the icon covers the space at 4..5.
            message.insert(if (info.position == IconPosition.SUFFIX) endIndex else startIndex, "  ")

            // Place the icon before or after the phrase
            when (info.position) {
                // Prefix: the first inserted space at startIndex carries the icon and the second
                // stays as a gap before the phrase.
                IconPosition.PREFIX -> message.setSpan(spaceSpan, startIndex, startIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Suffix: the spaces sit at endIndex and endIndex+1, and the icon takes the
                // second. For example, a phrase at 4..13 leaves spaces at 13 and 14, with the icon
                // on 14.
                IconPosition.SUFFIX  ->  message.setSpan(spaceSpan, endIndex + 1, endIndex + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                else -> {}
            }
        }

        return message
    }

    /**
     * Same matching and styling as buildRewardText but without icons, so the text never changes
     * length and a fixed SpannableString is enough. Only the first occurrence of a repeated phrase
     * is styled.
     */
    fun buildHighlightedTitle(context: Context, boldFont: Typeface): SpannableString {
        val message = SpannableString(titleString)

        for (highlight in highlightTitles) {
            val startIndex = message.indexOf(highlight)

            // Skip if not found
            if (startIndex == -1) continue

            val endIndex = startIndex + highlight.length
            val colorSpan = ForegroundColorSpan(
                ContextCompat.getColor(context, R.color.color_purple))
            message.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            message.setSpan(CustomTypefaceSpan(boldFont), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return message
    }

    fun formatEventTime(context: Context, formatter: SimpleDateFormat?, cal: Calendar): String {
        // Overwrites the time of the caller's Calendar, so a reused instance holds eventTime after
        // this call.
        cal.timeInMillis = eventTime * 1000
        val dayOfMonth = cal.get(Calendar.DAY_OF_MONTH)
        // Builds the long weekday, the short month and the day number passed through
        // formatOrdinal, separated by spaces.
        val fullEventDate = "${cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())} " +
                "${cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())} ${dayOfMonth.formatOrdinal(context)}"
        // A null formatter passes null as the time argument of the format string.
        return context.getString(R.string.text_format_schedule_time_event, fullEventDate,
            formatter?.format(Date(eventTime * 1000)), placeName)
    }
}

/*
 * Carries the header data for an event's info list and turns it into display text. It holds rank,
 * follower data, ticket status and a description containing reward phrases. formatFollowersCount
 * renders the count with comma grouping, and highlightRewards builds a styled copy of the
 * description that colours and bolds each phrase and can add an icon beside it. isExpanded is
 * always false.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan

import com.symeren.android.R
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.notifications.notifications.IconPosition
import com.symeren.android.model.notifications.notifications.RewardHighlight
import com.symeren.android.ui.widget.CustomTypefaceSpan

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList

class EventHeaderItem(
    var rank: Int = 0,
    var showFollowers: Boolean = false,
    var followersCount: Int = 0,
    val followersAvatars: MutableList<String> = ArrayList(),
    var description: String? = null,
    val rewardHighlights: MutableList<RewardHighlight> = ArrayList(),
    var ticketButtonStatus: TicketButtonStatus = TicketButtonStatus.CLOSED
) : ExpandableItem {

    fun isTicketAvailable(): Boolean = ticketButtonStatus === TicketButtonStatus.AVAILABLE

    /**
     * Negative counts show as "0" and counts below 1000 as the plain number. Larger counts are
     * grouped with a fixed comma separator in any locale, so 1234567 becomes "1,234,567".
     */
    fun formatFollowersCount(): String {
        return when {
            followersCount < 0 -> 0.toString()
            followersCount < 1000 -> followersCount.toString()
            else -> {
                val otherSymbols = DecimalFormatSymbols()
                otherSymbols.groupingSeparator = ','
                val decimalFormat = DecimalFormat("###,###,###", otherSymbols)

                decimalFormat.format(followersCount)
            }
        }
    }

    override val isExpanded: Boolean get() = false

    // Colours and bolds each reward phrase found in the description and inserts its icon, if any.
    fun highlightRewards(context: Context, boldFont: Typeface): SpannableStringBuilder {
        // A null description gives an empty builder, so no phrase can match.
        val stringBuilder = SpannableStringBuilder(description ?: "")

        rewardHighlights.forEach {
            // Only the first occurrence is styled, and later phrases are searched in text that
            // earlier icon spaces have already shifted.
            val index = stringBuilder.indexOf(it.phrase)

            if (index != -1) {
                val end = index + it.phrase.length
                stringBuilder.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple)),
                    index,
                    end,
                    SPAN_EXCLUSIVE_EXCLUSIVE
                )
                stringBuilder.setSpan(CustomTypefaceSpan(boldFont), index, end, SPAN_EXCLUSIVE_EXCLUSIVE)

                it.icon?.let { icon ->
                    val drawable = ContextCompat.getDrawable(context, icon.resourceId)!!.apply {
                        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    }
                    val span = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM)

                    // Two spaces go before the phrase (or after it for a suffix icon) so the icon
                    // has a character to replace.
                    stringBuilder.insert(if (it.position == IconPosition.SUFFIX) end else index, "  ")

                    // Example: "Get 2x points" with the phrase at 4..13. For a prefix, the spaces
                    // land at 4..6, the exclusive colour and bold spans slide to 6..15, and the
                    // icon replaces the first space at 4, leaving a plain space before the phrase.
                    // For a suffix, the spaces land at 13..15 outside the styled range, and the
                    // icon replaces the second space at 14, leaving a plain space after the
                    // phrase.
                    when (it.position) {
                        IconPosition.PREFIX -> stringBuilder.setSpan(
                            span,
                            index,
                            index + 1,
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        IconPosition.SUFFIX -> stringBuilder.setSpan(
                            span,
                            end + 1,
                            end + 2,
                            SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        else -> {
                        }
                    }
                }
            }
        }

        return stringBuilder
    }
}

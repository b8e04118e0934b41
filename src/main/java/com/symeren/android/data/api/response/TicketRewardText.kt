/*
 * Holds a ticket summary, a display text and reward highlights, and turns the text into styled
 * Android text. For each highlight whose phrase occurs in the text, buildHighlightedText colors
 * the phrase purple, sets it in the given bold font, and can insert an icon before or after it.
 */
package com.symeren.android.data.api.response

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import com.symeren.android.R
import com.symeren.android.model.notifications.notifications.IconPosition
import com.symeren.android.model.notifications.notifications.RewardHighlight
import com.symeren.android.model.wallet.ticket.TicketSummary
import com.symeren.android.ui.widget.CustomTypefaceSpan

class TicketRewardText(
    var ticketPack: TicketSummary = TicketSummary(),

    var text: String? = null,

    var rewardHighlights: MutableList<RewardHighlight> = ArrayList()
) {

    fun buildHighlightedText(context: Context, boldFont: Typeface): SpannableStringBuilder {
        val spannable = SpannableStringBuilder(text)

        // Highlights are applied in list order against the text as already changed, so spaces
        // inserted for earlier icons shift later positions.
        rewardHighlights.forEach { highlight ->
            val start = spannable.indexOf(highlight.phrase)

            // A phrase that is not found is skipped, and indexOf matches only the first
            // occurrence, so repeats stay plain.
            if (start == -1) return@forEach

            // end is exclusive: a phrase of length 4 found at index 5 gives end 9.
            val end = start + highlight.phrase.length

            spannable.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        context,
                        R.color.color_purple
                    )
                ),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            spannable.setSpan(
                CustomTypefaceSpan(boldFont),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Icon support
            if (highlight.icon != null) {
                val drawable =
                    ContextCompat.getDrawable(context, highlight.icon!!.resourceId)!!
                // ImageSpan draws within these bounds, so the icon keeps its intrinsic size.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)

                // Two spaces are inserted and the icon covers one of them. With a phrase at 5..9,
                // a prefix icon spans 5..6 and the phrase moves to 7..11, while a suffix icon
                // spans 10..11, leaving one space between phrase and icon.
                spannable.insert(if (highlight.position == IconPosition.SUFFIX) end else start, "  ") // space for icon
                when (highlight.position) {
                    IconPosition.PREFIX -> spannable.setSpan(
                        imageSpan,
                        start,
                        start + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    IconPosition.SUFFIX -> spannable.setSpan(
                        imageSpan,
                        end + 1,
                        end + 2,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    null -> {}
                }
            }
        }

        return spannable
    }
}

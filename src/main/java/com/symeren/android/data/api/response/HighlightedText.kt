/*
 * Turns notification text into styled spans: each reward phrase found in the text is coloured
 * purple and set in the given bold font, and may get an icon drawn before or after it in two
 * inserted spaces.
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
import com.symeren.android.ui.widget.CustomTypefaceSpan

class HighlightedText(var text: String? = null,
                      val rewardHighlights: MutableList<RewardHighlight> = mutableListOf()
) {

    fun buildStyledText(context: Context, boldFont: Typeface): SpannableStringBuilder {
        val builder = SpannableStringBuilder(this.text ?: "")
        for (highlight in rewardHighlights) {
            // Only the first occurrence is styled, and the search runs on the builder as already
            // changed by earlier highlights, so missing phrases are skipped.
            val index = builder.indexOf(highlight.phrase)
            if (index == -1) {
                continue
            }
            val end = index + highlight.phrase.length
            builder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple)),
                index,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                CustomTypefaceSpan(boldFont),
                index,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Highlights without an icon stop here and keep only the colour and font.
            val icon = highlight.icon ?: continue

            val drawable = ContextCompat.getDrawable(context, icon.resourceId)!!
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
            // Room for the icon
            builder.insert(if (highlight.position == IconPosition.SUFFIX) end else index, "  ")

            // If the position is null, the two spaces are already inserted at the phrase start,
            // but no icon is set.
            val position = highlight.position ?: continue

            // Example: for the text 'Earn 50 points' and the phrase '50 points', index is 5 and
            // end is 14. SUFFIX inserts spaces at 14 and 15, and the icon covers 15. PREFIX
            // inserts at 5, the icon covers 5, and the styled phrase shifts right.
            when (position) {
                IconPosition.PREFIX -> builder.setSpan(imageSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                IconPosition.SUFFIX -> builder.setSpan(imageSpan, end + 1, end + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                else -> {}
            }
        }
        return builder
    }
}

/*
 * Carries a place's follower data and turns it into display text. buildHighlightedText colors and
 * bolds each rewardHighlights phrase found in text, and can add an image before or after that
 * phrase. formatFollowersCount and followType derive the count label and the next follow request
 * from the fields. isIconShown always returns false.
 */
package com.symeren.android.ui.main.details.place.info.adapter.icons

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.support.v4.content.ContextCompat

import com.symeren.android.R
import com.symeren.android.model.invite.InviteCardData
import com.symeren.android.model.notifications.notifications.IconPosition
import com.symeren.android.model.notifications.notifications.RewardHighlight
import com.symeren.android.model.request.RequestType
import com.symeren.android.ui.widget.CustomTypefaceSpan

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class FollowersInfo(
        var priority: Int = 0,
        var following: Boolean = false,
        var followersCount: Int = 0,
        var followersAvatars: List<String> = ArrayList(),
        var text: String? = null,
        var inviteInfo: InviteCardData? = null,
        var rewardHighlights: List<RewardHighlight> = ArrayList()
) : IconProvider {

    override fun isIconShown(): Boolean {
        return false
    }

    /**
     * Highlights are applied in list order on one builder, so each phrase is looked up in text
     * that earlier inserts may already have changed.
     */
    fun buildHighlightedText(context: Context, boldFont: Typeface): SpannableStringBuilder {
        val result = SpannableStringBuilder(text)

        for (highlight in rewardHighlights) {
            // Only the first match is styled; a phrase that is not found is skipped.
            val startIndex = result.indexOf(highlight.phrase)
            if (startIndex == -1) {
                continue
            }
            val endIndex = startIndex + highlight.phrase.length
            val style = ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple))
            result.setSpan(style, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            val boldStyle = CustomTypefaceSpan(boldFont)
            result.setSpan(boldStyle, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            val icon = highlight.icon
            if (icon != null) {
                // The !! throws if no drawable comes back; the bounds give the ImageSpan its size.
                val drawable = ContextCompat.getDrawable(context, icon.resourceId)!!
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                val span = ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
                // Two spaces go in front of the phrase and shift it right by two, or after it for a
                // suffix icon. Spans set above are exclusive, so they stay on the phrase.
                result.insert(if (highlight.position == IconPosition.SUFFIX) endIndex else startIndex, "  ")

                when (highlight.position) {
                    IconPosition.PREFIX -> {
                        // Example: a phrase at 5..8 gets spaces at 5 and 6 and moves to 7..10, and
                        // the image replaces the first space at 5.
                        result.setSpan(span, startIndex, startIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    IconPosition.SUFFIX -> {
                        // Example: endIndex 8 gets spaces at 8 and 9, and the image replaces the
                        // second, leaving one plain space after the phrase.
                        result.setSpan(span, endIndex + 1, endIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    else -> {}
                }
            }
        }
        return result
    }

    /**
     * Negative counts give "0". From 1000 up, groups of three digits are joined by ',' whatever
     * the default locale uses, e.g. 1234567 gives "1,234,567".
     */
    fun formatFollowersCount(): String {
        if (followersCount < 0) {
            return "0"
        }
        if (followersCount < 1000) {
            return followersCount.toString()
        }
        val otherSymbols = DecimalFormatSymbols()
        otherSymbols.groupingSeparator = ','
        val decimalFormat = DecimalFormat("###,###,###", otherSymbols)
        return decimalFormat.format(followersCount)
    }

    val isFollowing get() = following

    /**
     * UNFOLLOW when already following, FOLLOW otherwise, so the request reverses the current
     * state.
     */
    val followType: RequestType
        get() {
            return if (following) {
                RequestType.UNFOLLOW
            } else {
                RequestType.FOLLOW
            }
        }
}

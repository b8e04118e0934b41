/*
 * Holds the content of one invite card and turns it into styled text for display. The title and
 * description are plain strings, and highlight phrases are looked up inside them by text search
 * rather than by stored offsets. Colours depend on resourceType: PLACE cards use white, and other
 * cards use black in the title and purple in the description. The button labels depend only on
 * whether inviteCount is null.
 */
package com.symeren.android.model.invite

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.notifications.notifications.IconPosition
import com.symeren.android.model.notifications.notifications.RewardHighlight
import com.symeren.android.ui.widget.CustomTypefaceSpan

class InviteCardData(var inviteCount: Int? = null,
                    var rewardCount: Int? = null,
                    var title: String = "",
                    val titleHighlights: MutableList<String> = mutableListOf(),
                    var avatarUrl: String = "",
                    var description: String? = null,
                    var resourceType: ResourceType = ResourceType.PLACE,
                    var rewardHighlights: MutableList<RewardHighlight> = mutableListOf()) {

    /**
     * Only the first occurrence of each highlight string is coloured, and strings missing from the
     * title are skipped. For example, title "Join Ann at Cafe" with highlights ["Ann", "Bob"]
     * colours only the three characters from index 5.
     */
    fun highlightTitle(context: Context): SpannableString {
        val titleSpan = SpannableString(title)
        val color = when (resourceType) {
            ResourceType.PLACE -> ContextCompat.getColor(context, R.color.color_white)
            else -> ContextCompat.getColor(context, android.R.color.black)
        }

        titleHighlights.forEach {
            val titleIndex = titleSpan.indexOf(it)
            if (titleIndex == -1)
                return@forEach

            titleSpan.setSpan(ForegroundColorSpan(color), titleIndex, titleIndex + it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return titleSpan
    }

    /**
     * An empty description is used when description is null. Each phrase is searched in the text
     * as already modified by earlier phrases, so the spaces added for earlier icons do not break
     * later lookups.
     */
    fun buildDescription(context: Context, boldFont: Typeface): SpannableStringBuilder {
        val finalDescription = SpannableStringBuilder(description ?: "")
        rewardHighlights.forEach { it ->
            val index = finalDescription.indexOf(it.phrase)
                    .takeIf { index -> index != -1 } ?: return@forEach

            val endIndex = index + it.phrase.length
            // The colour is resolved per phrase, but it depends only on the card's resourceType,
            // so every phrase gets the same colour.
            val colorRes = if (resourceType == ResourceType.PLACE) {
                R.color.color_white
            } else {
                R.color.color_purple
            }

            finalDescription.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            finalDescription.setSpan(CustomTypefaceSpan(boldFont), index, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // A phrase without an icon keeps its colour and bold and gets no spaces or image.
            val drawable = it.icon?.let { it ->
                val drawable = ContextCompat.getDrawable(context, it.resourceId)!!
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable
            } ?: return@forEach
            val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
            // Two spaces go in before the phrase (after it for a SUFFIX icon) to hold the icon,
            // and the image span covers the one beside the phrase's far side.
            finalDescription.insert(if (it.position == IconPosition.SUFFIX) endIndex else index, "  ")

            when (it.position ?: return@forEach) {
                // Example: phrase at 4..9 with a PREFIX icon; the spaces take 4 and 5, the icon
                // sits on 4, and the phrase moves to 6..11.
                IconPosition.PREFIX -> finalDescription.setSpan(imageSpan, index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                IconPosition.SUFFIX -> finalDescription.setSpan(imageSpan, endIndex + 1, endIndex + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                else -> {
                }
            }
        }
        return finalDescription
    }

    /**
     * Any non-null inviteCount, including zero, selects the single-invite label.
     */
    fun getDeclineText(context: Context) =
            when (inviteCount) {
                null -> context.getString(R.string.text_decline_all)
                else -> context.getString(R.string.text_decline)
            }

    fun getActionText(context: Context) =
            when (inviteCount) {
                null -> context.getString(R.string.text_view_invites)
                else -> context.getString(R.string.text_accept)
            }
}

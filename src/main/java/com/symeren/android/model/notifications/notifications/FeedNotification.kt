/*
 * Notification model for a feed item that builds styled display text: buildHighlightedTitle turns
 * titleString into a SpannableString with purple bold highlights, and buildDescription turns
 * description into a SpannableStringBuilder with the same styling plus optional inline icons. Both
 * read the mutable lists highlightTitleStrings and rewardHighlights at call time, so changes made
 * to those lists before a call show up in its result. As a NotificationItem it reports count as
 * its type code and rank as its timestamp.
 */
package com.symeren.android.model.notifications.notifications

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.place.Business
import com.symeren.android.model.user.User
import com.symeren.android.ui.widget.CustomTypefaceSpan

class FeedNotification(
    var count: Int = 0,
    private var timestamp: Long = 0,
    val resourceType: ResourceType = ResourceType.PLACE,
    val place: Business = Business(),
    val user: User = User(),
    var rank: Long = 0,
    var titleString: String = "",
    val highlightTitleStrings: MutableList<String> = mutableListOf(),
    var description: String? = null,
    val rewardHighlights: MutableList<RewardHighlight> = mutableListOf()): NotificationItem {

    override fun getTypeCode(): Int {
        return count
    }

    override fun getTimestamp(): Long {
        return rank
    }

    fun setTimestamp(value: Long) {
        timestamp = value
    }

    /**
     * Each highlight string styles only its first occurrence in the title, and duplicate entries
     * restyle the same range. For example, the title "You rated Cafe" with the highlight "Cafe"
     * gets both spans over 10..14.
     */
    fun buildHighlightedTitle(context: Context, boldFont: Typeface): SpannableString {
        val spannableString = SpannableString(titleString)
        highlightTitleStrings.forEach { eachTitle ->
            val start = spannableString.indexOf(eachTitle)
            val end = start + eachTitle.length
            // A string that is not found gives -1 and is skipped. end is computed before this
            // check but used only after it, so a missing string never reaches setSpan.
            if (start == -1) {
                return@forEach
            }
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple)),
                start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(CustomTypefaceSpan(boldFont), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableString
    }

    /**
     * Styles the first occurrence of each reward phrase. When the reward has an icon, two spaces
     * are inserted before the phrase (after it for a suffix icon) and an icon span is attached.
     */
    fun buildDescription(context: Context, boldFont: Typeface): SpannableStringBuilder {
        // A null description gives an empty builder, so no non-empty phrase is found and nothing
        // is styled.
        val spannableString = SpannableStringBuilder(description ?: "")
        rewardHighlights.forEach { eachReward ->
            val start = spannableString.indexOf(eachReward.phrase)
            val end = start + eachReward.phrase.length
            if (start == -1) {
                return@forEach
            }
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple)),
                start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(CustomTypefaceSpan(boldFont), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (eachReward.icon == null) {
                return@forEach
            }
            eachReward.icon?.also { icon ->
                val customSpacing = "  "
                // The drawable is forced non-null, so a null result throws here. It is sized at
                // its intrinsic dimensions, which ImageSpan uses for layout; ALIGN_BOTTOM lines it
                // up with the bottom of the text line.
                var drawable = ContextCompat.getDrawable(context, icon.resourceId)!!
                drawable.setBounds(0, 0, drawable.intrinsicWidth,
                    drawable.intrinsicHeight)
                val span = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM)
                // Unless the icon is a suffix, inserting two characters at start shifts the phrase
                // right by two. For example, a phrase at 5..10 moves to 7..12, and its spans move
                // with it.
                spannableString.insert(
                    if (eachReward.position == IconPosition.SUFFIX) end else start, customSpacing)
                // With a null position, the spaces have still been inserted before the phrase, but
                // no icon span is attached.
                eachReward.position?.apply {
                    when(eachReward.position) {
                        IconPosition.PREFIX -> {
                            // The icon covers the first of the two inserted spaces, leaving one
                            // space between the icon and the phrase.
                            spannableString.setSpan(span, start, start + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        IconPosition.SUFFIX -> {
                            // The spaces went in at end, so they occupy end..end+2 and the icon
                            // takes the second one. For example, a phrase at 5..10 gets spaces at
                            // 10 and 11 and the icon at 11..12, which keeps one space after the
                            // phrase.
                            spannableString.setSpan(span, end + 1, end + 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        else -> {}
                    }
                }
            }
        }
        return spannableString
    }
}

/*
 * Models an entry for a used offer: buildText writes actor, a purple used phrase and the
 * lowercased offer noun, and openScreen opens OfferDetailsActivity with itemId as "id". Neither
 * method branches on activityType or feedType.
 */
package com.symeren.android.model.activities

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.crashlytics.android.Crashlytics
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity

import org.jetbrains.anko.startActivity

class OfferActivityItem(
        var itemId: Int = 0,
        var activityType: ActivityType = ActivityType.ATTEND,
        var feedType: ResourceType = ResourceType.EVENT,
        var userName: String = "",
        var entityName: String = "",
        var isSelf: Boolean = false,
        override var timestamp: Long = 0L,
        var updatedAt: Long = 0L
) : ActivityModel {
    
    /**
     * Only an Activity context can start the screen; any other is reported to Crashlytics as
     * non-fatal and nothing opens.
     */
    override fun openScreen(context: Context) {
        when (context) {
            is Activity -> context.startActivity<OfferDetailsActivity>("id" to itemId)
            else -> Crashlytics.logException(Exception("OfferActivity. Unable to start particular screen"))
        }
    }

    override fun buildText(context: Context): SpannableStringBuilder {
        val text = SpannableStringBuilder()
                .append(if (isSelf) context.getString(R.string.text_you) else userName.split(" ").first())
                .append(" ")

        val span = arrayOf<Any>(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple)))
        // The span starts after name and space (5 for "Anna ") and ends with the used phrase, so
        // the appended space and noun stay uncolored.
        val start = text.length
        text.append(context.getString(R.string.text_used))
        // Highlight the action part of the sentence
        span.forEach {
            text.setSpan(it, start, text.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text.append(" ")
                .append(context.getString(R.string.text_offer).toLowerCase())

        return text
    }
}

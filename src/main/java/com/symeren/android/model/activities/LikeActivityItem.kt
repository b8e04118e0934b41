/*
 * Models a like on a feed item. buildText writes actor, a purple liked phrase and a lowercased
 * noun for feedType, and openScreen picks the details screen from the same feedType. Only EVENT,
 * ALBUM, NEWS and OFFER are handled; other types are logged, so the text gets no noun and no
 * screen opens.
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
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.news.NewsDetailsActivity
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.photos.PhotosActivity

import org.jetbrains.anko.internals.AnkoInternals

import com.symeren.android.app.log.Logger

class LikeActivityItem(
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
     * Non-Activity contexts are reported to Crashlytics; an unhandled feedType only logs and
     * returns, so that case is not reported.
     */
    override fun openScreen(context: Context) {
        when (context) {
            is Activity -> {
                val clazz = when (feedType) {
                    ResourceType.EVENT -> EventDetailsActivity::class.java
                    ResourceType.ALBUM -> PhotosActivity::class.java
                    ResourceType.NEWS -> NewsDetailsActivity::class.java
                    ResourceType.OFFER -> OfferDetailsActivity::class.java
                    else -> {
                        Logger.log("Unused resource type $feedType")
                        return
                    }
                }
                // The class is only known at runtime, so the reified startActivity<T> helper
                // cannot be used and the class object is passed directly; every target gets itemId
                // under "id".
                AnkoInternals.internalStartActivity(context, clazz, arrayOf("id" to itemId))
            }
            else -> Crashlytics.logException(Exception("LikeActivity. Unable to start particular screen"))
        }
    }

    /**
     * Same name rule as the other activity items: "Anna Smith" becomes "Anna", and isSelf
     * substitutes the you string.
     */
    override fun buildText(context: Context): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
                .append(if (isSelf) context.getString(R.string.text_you) else userName.split(" ").first())
                .append(" ")

        val span = arrayOf<Any>(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple)))
        // Recorded after name and space so the span covers exactly the liked phrase;
        // EXCLUSIVE_EXCLUSIVE keeps the following space out of it.
        val start = builder.length
        builder.append(context.getString(R.string.text_liked))
        // Highlight the action part of the sentence
        span.forEach {
            builder.setSpan(it, start, builder.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        builder.append(" ")

        // toLowerCase applies to whichever noun is chosen; the else branch returns first, leaving
        // the builder ending in a space.
        val additionalText = when (feedType) {
            ResourceType.EVENT -> context.getString(R.string.text_event)
            ResourceType.NEWS -> context.getString(R.string.text_article)
            ResourceType.OFFER -> context.getString(R.string.text_offer)
            ResourceType.ALBUM -> context.getString(R.string.text_photo_album)
            else -> {
                Logger.log("Unused feed type $feedType")
                return builder
            }
        }.toLowerCase()

        builder.append(additionalText)

        return builder
    }
}

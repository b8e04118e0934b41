/*
 * Holds an offer's details and turns them either into a feed Offer or into display text for the
 * action button, the like count and the rating. toPost copies some fields under matching names and
 * moves others under different ones. scheduleDays, scheduleTime, offerType, coverUrl and
 * listOfPhotos are not passed on.
 */
package com.symeren.android.model.offer

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.feed.Offer as FeedOffer
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.place.Business
import com.symeren.android.util.formatCountOrEmpty
import com.symeren.android.util.formatLikes

class Offer (
        var id: Int = 0,
        var name: String = "",
        var description: String = "",
        var deal: String = "",
        var endTime: Long = 0,
        var scheduleDays: String = "",
        var scheduleTime: String = "",
        var offerType: String = "",
        var open: Boolean = false,
        var coverUrl: String = "",
        var feedCoverUrl: String = "",
        var schedule: String = "",
        var views: Int = 0,
        var comments: Int = 0,
        var type: String = "",
        var shareUrl: String = "",
        var likes: Int = 0,
        var favorite: Boolean = false,
        var venue: Business? = null,
        var rating: Int = 0,
        var listOfTags: List<String> = emptyList(),
        var listOfPhotos: MutableList<OfferSummary> = ArrayList(),
        var hash: String = ""
) {

    /**
     * Several values change names on the way: endTime becomes createdAt, views becomes amount,
     * comments becomes price, rating becomes commentsCount, and feedCoverUrl becomes coverUrl. id
     * and name are passed by position, so they depend on the feed constructor's parameter order.
     */
    fun toPost() =
        FeedOffer(
            id,
            name,
            description = description,
            type = type,
            schedule = schedule,
            isActive = open,
            coverUrl = feedCoverUrl,
            createdAt = endTime,
            shareUrl = shareUrl,
            deal = deal,
            likesCount = likes,
            place = venue,
            liked = favorite,
            amount = views,
            price = comments,
            commentsCount = rating,
            listOfTags = listOfTags,
            hash = hash)

    /**
     * The checks run in order, so a closed offer shows the closed text even when it has a hash. An
     * open offer with an empty hash shows the get-offer text, and one with a hash shows the QR
     * text.
     */
    fun getActionText(context: Context) : String {
        return if(!open){
            context.getString(R.string.text_closed)
        } else if(hash.isEmpty()){
            context.getString(R.string.text_get_offer)
        } else  {
            context.getString(R.string.text_show_qr)
        }
    }

    @Suppress("DEPRECATION")
    fun getLikesText(context: Context): String {
        return likes.formatLikes(context)
    }

    /**
     * Formats rating, not comments, with formatCountOrEmpty, the same helper FeedResource applies
     * to its position count.
     */
    @Suppress("DEPRECATION")
    fun getRatingText(context: Context): String {
        return rating.formatCountOrEmpty(context)
    }
}

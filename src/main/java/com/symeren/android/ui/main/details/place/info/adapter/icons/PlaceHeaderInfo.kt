/*
 * Holds a place's header fields and converts them to and from Business. buildPriceText and
 * buildCashbackText style resource strings with white spans driven by priceLength and cashback.
 * toPlace and copyFrom map the fields onto Business, with openNow carried as featured. isIconShown
 * always returns false.
 */
package com.symeren.android.ui.main.details.place.info.adapter.icons

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.support.v4.content.ContextCompat

import com.symeren.android.R
import com.symeren.android.model.filter.Category
import com.symeren.android.model.invite.InviteCardData
import com.symeren.android.model.place.Business

class PlaceHeaderInfo(
        var id: Int = 0,
        var placeName: String = "",
        var backgroundUrl: String = "",
        var logoUrl: String = "",
        var shareUrl: String = "",
        var rating: Double = 0.0,
        var openNow: Boolean = false,
        var priceLength: Int = 0,
        var cashback: Int = 0,
        var placeCategories: List<Category> = ArrayList(),
        var inviteInfo: InviteCardData? = null
) : IconProvider {

    override fun isIconShown(): Boolean {
        return false
    }

    /**
     * Paints the first priceLength characters white, e.g. 2 colors two of the price signs. A
     * priceLength beyond the string length makes setSpan throw.
     */
    fun buildPriceText(context: Context): SpannableString {
        val fullString = SpannableString(context.getString(R.string.text_price_signs))
        fullString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, android.R.color.white)), 0, priceLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return fullString
    }

    fun buildCashbackText(context: Context): SpannableString {
        val cashbackText = context.getString(R.string.text_cashback)
        // Joins the label, a newline and the percent value. Example: an 8-character label with
        // cashback 5 gives an 11-character string, and the spans below cover 8..11, which is
        // "\n5%".
        val fullString = cashbackText + "\n" + cashback + "%"
        val spannableString = SpannableString(fullString.toUpperCase())
        val color = ForegroundColorSpan(ContextCompat.getColor(context, android.R.color.white))
        val relativeSizeSpan = RelativeSizeSpan(1.5f)
        spannableString.setSpan(color, cashbackText.length, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(relativeSizeSpan, cashbackText.length, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * isSaved sets both followed and following; cashback and inviteInfo are not passed on.
     */
    fun toPlace(isSaved: Boolean): Business = Business(
            id,
            placeName,
            priceLength,
            placeCategories,
            logoUrl,
            backgroundUrl = backgroundUrl,
            shareUrl = shareUrl,
            rating = rating,
            featured = openNow,
            followed  = isSaved,
            following = isSaved
    )

    /**
     * Sets the same fields that toPlace reads; cashback and inviteInfo keep their current values.
     */
    fun copyFrom(place: Business) {
        id = place.businessKey
        placeName = place.name
        backgroundUrl = place.backgroundUrl
        logoUrl = place.logoUrl
        shareUrl = place.shareUrl
        rating = place.rating
        openNow = place.featured
        priceLength = place.priceLevel
        placeCategories = place.categories
    }

    /**
     * -1 marks no cashback; any other value, including 0, counts as having one.
     */
    fun hasCashback() = cashback != -1

    /**
     * openNow holds the place's is_reviewed flag (see PlaceDetailDeserializer).
     */
    fun isReviewed() = openNow
}

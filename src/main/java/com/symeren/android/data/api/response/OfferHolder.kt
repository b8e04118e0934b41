/*
 * Wraps a single Offer, defaulting to a newly constructed Offer.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.Offer

class OfferHolder(
    var offer: Offer = Offer()
)

/*
 * Wraps a single model.offer Offer, defaulting to a new Offer when none is given.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.offer.Offer

class OfferDetailResponse(
    val offerDetails: Offer = Offer()
)

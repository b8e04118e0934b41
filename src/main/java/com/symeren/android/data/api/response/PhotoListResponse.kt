/*
 * Holds a list of OfferSummary items as photos, with no pagination.
 */
package com.symeren.android.data.api.response

import com.symeren.android.model.feed.OfferSummary

class PhotoListResponse(
    val listOfPhotos: ArrayList<OfferSummary> = ArrayList()
)

/*
 * Groups ads into one mutable list so they can appear as a single feed item.
 */
package com.symeren.android.model.base

class AdBlock(
    val ads: MutableList<Ad> = mutableListOf()
) : ModelMarker

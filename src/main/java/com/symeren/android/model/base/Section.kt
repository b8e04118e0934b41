/*
 * Titled feed section with an id and resource type, holding a mutable list of feed items.
 */
package com.symeren.android.model.base

import com.symeren.android.model.feed.ResourceType

data class Section(
    val id: Int,
    val title: String,
    val resourceType: ResourceType,
    val resources: MutableList<ModelMarker>
) : ModelMarker

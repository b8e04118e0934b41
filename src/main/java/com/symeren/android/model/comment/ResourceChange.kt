/*
 * Records that the item with itemId changed, with defaults ADDED and ALBUM.
 */
package com.symeren.android.model.comment

import com.symeren.android.model.feed.ResourceType

class ResourceChange constructor(
    val itemId: Int = 0,
    val changeType: ChangeType = ChangeType.ADDED,
    val resourceType: ResourceType = ResourceType.ALBUM
)

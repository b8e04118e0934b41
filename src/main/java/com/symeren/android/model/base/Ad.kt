/*
 * One ad, holding its id, texts, cover image, priority, related resource type and expiry time.
 */
package com.symeren.android.model.base

import com.symeren.android.model.feed.ResourceType

class Ad(
    val adId: Int,
    val title: String,
    val text: String,
    val resourceType: ResourceType,
    val priority: Int,
    val coverUrl: String,
    val expiresAt: Long
)

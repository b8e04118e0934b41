/*
 * Holds fixed request values and exposes them through RequestInfo: isEnabled reports cached,
 * isRead reports refresh, and getTargetId and pageNumber both return page. getResourceType may
 * return null here because resourceType is nullable.
 */
package com.symeren.android.model.request

import com.symeren.android.model.feed.ResourceType

class PlainResourceRequest(
    private val page: Int?,
    private val refresh: Boolean,
    private val cached: Boolean,
    val timestamp: Long,
    private val requestType: RequestType,
    private val resourceType: ResourceType?): RequestInfo {

    override fun isEnabled(): Boolean {
        return cached
    }

    override fun isRead(): Boolean {
        return refresh
    }

    override fun getResourceType(): ResourceType? {
        return resourceType
    }

    override fun getRequestType(): RequestType {
        return requestType
    }

    override fun getTargetId(): Int? {
        return page
    }

    val pageNumber: Int? get() {
        return page
    }
}

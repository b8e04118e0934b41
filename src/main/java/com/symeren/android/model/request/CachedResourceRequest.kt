/*
 * Holds fixed request values and exposes them through RequestInfo: isEnabled reports cached,
 * isRead reports refresh, and getResourceType reports feedType. Both getTargetId and pageNumber
 * return page, which may be null.
 */
package com.symeren.android.model.request

import com.symeren.android.model.feed.ResourceType

class CachedResourceRequest(
    private val page: Int?,
    private val refresh: Boolean,
    private val cached: Boolean,
    val timestamp: Long,
    private val requestType: RequestType,
    private val feedType: ResourceType): RequestInfo {

    override fun isEnabled(): Boolean {
        return cached
    }

    override fun isRead(): Boolean {
        return refresh
    }

    override fun getResourceType(): ResourceType {
        return feedType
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

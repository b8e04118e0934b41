/*
 * Holds fixed request values and exposes them through RequestInfo: isEnabled reports cached,
 * isRead reports refresh, and getResourceType reports feedType. getTargetId and pageNumber both
 * return the nullable page, and requestKind returns the same value as getRequestType.
 */
package com.symeren.android.model.request

import com.symeren.android.model.feed.ResourceType

class ResourceRequest(
    private val page: Int?,
    private val refresh: Boolean,
    private val cached: Boolean,
    val timestamp: Long,
    private val requestType: RequestType,
    private val feedType: ResourceType
): RequestInfo {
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

    val requestKind: RequestType get() {
        return this.requestType
    }
}

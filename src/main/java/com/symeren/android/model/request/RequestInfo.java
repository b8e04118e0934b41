/*
 * Getters for a request's flags, resource type, request type and target.
 */
package com.symeren.android.model.request;

import com.symeren.android.model.feed.ResourceType;

public interface RequestInfo {

    boolean isEnabled();
    boolean isRead();

    ResourceType getResourceType();
    RequestType getRequestType();
    /**
     * Boxed Integer, so an implementation may return null.
     */
    Integer getTargetId();

}

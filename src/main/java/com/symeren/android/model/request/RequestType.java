/*
 * Enum of the six values that RequestInfo.getRequestType can return.
 */
package com.symeren.android.model.request;

public enum RequestType {
    FOLLOW,
    UNFOLLOW,
    LIKE,
    DISLIKE,
    PlACE_NOTIFICATION,
    FRIEND_ACTIVITY_NOTIFICATION
}

/*
 * Kinds of user activity, nine constants in all.
 */
package com.symeren.android.model.activities;

public enum ActivityType {
    LIKE,
    FOLLOW,
    RATE,
    CHECKIN,
    ATTEND,
    COMMENT,
    INVITE_ACCEPT,
    INVITE_REWARD,
    INVITE_DECLINE
}

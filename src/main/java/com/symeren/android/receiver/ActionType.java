/*
 * Enum with two action kinds, REWARD and COMMENTS.
 */
package com.symeren.android.receiver;

public enum ActionType {
    REWARD,
    COMMENTS
}

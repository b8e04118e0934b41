/*
 * Two-way change kind for comments: ADDED or REMOVED.
 */
package com.symeren.android.model.comment;

public enum ChangeType {
    ADDED,
    REMOVED
}

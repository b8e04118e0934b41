/*
 * Three-state enum: ACTIVE, PENDING or INACTIVE.
 */
package com.symeren.android.model.user;

public enum StatusType {
    ACTIVE,
    PENDING,
    INACTIVE
}

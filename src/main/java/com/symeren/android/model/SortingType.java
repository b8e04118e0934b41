/*
 * Lists sorting options. MY_PREFERENCES is its only constant.
 */
package com.symeren.android.model;

public enum SortingType {
    MY_PREFERENCES
}

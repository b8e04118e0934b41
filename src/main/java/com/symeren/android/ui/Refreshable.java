package com.symeren.android.ui;

/**
 * One method that disposes the pending requests; the presenter stays usable for later calls.
 */
public interface Refreshable {
    void dispose();
}

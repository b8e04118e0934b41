package com.symeren.android.ui;

/**
 * One method to enter the loading state; no matching hide method exists.
 */
public interface Refreshable {
    void showLoading();
}

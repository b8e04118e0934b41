package com.symeren.android.ui;

public interface ClickCallbacks {
    /**
     * Shows the loading view; onCancel2 hides it.
     */
    void showLoading();
    void onCancel2();
}

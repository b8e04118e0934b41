package com.symeren.android.ui;

public interface ClickCallbacks {
    /**
     * Same signature as Refreshable.showLoading, but this interface does not extend it.
     */
    void showLoading();
    void onCancel2();
}

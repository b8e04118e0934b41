/*
 * Callback receiving a boxed Long id, which may therefore be null.
 */
package com.symeren.android.ui;

public interface IdCallback {
    void onIdSelected(Long id);
}

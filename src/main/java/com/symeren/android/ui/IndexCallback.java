/*
 * Single-method callback passing a primitive int index on selection.
 */
package com.symeren.android.ui;

public interface IndexCallback {
    void onIndexSelected(int index);
}

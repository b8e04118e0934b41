/*
 * Single-method callback reporting a boolean on or off state.
 */
package com.symeren.android.ui;

public interface ToggleCallback {
    void onToggled(boolean on);
}

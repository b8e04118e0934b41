/*
 * Lets a tab react when it is shown or hidden.
 */
package com.symeren.android.ui.main;

public interface TabVisibilityListener {
    void onVisible();
    void onHidden();
}

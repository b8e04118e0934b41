/*
 * Supplies a tab's title text and its icon resource id.
 */
package com.symeren.android.ui.main;

public interface TabItem {

    public String getTitle();

    public int getIconRes();
}

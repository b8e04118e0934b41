/*
 * Reports a tab's scroll offset together with a boolean flag.
 */
package com.symeren.android.ui.main;

public interface TabScrollListener {

    public void onScrollChanged(boolean connection, int offset);
}

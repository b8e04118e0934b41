/*
 * Notifies a listener with the integer id of a chosen search result.
 */
package com.symeren.android.ui.main.explore.search;

public interface SearchSelectionListener {
    public void onResultSelected(int booksId);
}

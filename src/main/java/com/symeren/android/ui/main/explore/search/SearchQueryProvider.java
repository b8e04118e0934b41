/*
 * Supplies the current search query as a string.
 */
package com.symeren.android.ui.main.explore.search;

public interface SearchQueryProvider {
    String getQuery();
}

/*
 * Reads and writes a search query string and provides a hint text.
 */
package com.symeren.android.ui.main.explore.search;

public interface SearchInput {
    public String getQuery();

    public void setQuery(String query);

    public String getHint();
}

/*
 * Receives feed item interactions by list position, plus content clicks that pass the FeedNews
 * object itself instead of a position.
 */
package com.symeren.android.ui.main.feed.adapter;

import com.symeren.android.model.feed.FeedNews;
import com.symeren.android.model.feed.ResourceType;

public interface FeedAdapterActionListener {
    void onItemClick(int position);

    void onResourceClick(int position, ResourceType resourceType);

    void onItemAction(int position, String action, String value);

    void onContentClick(FeedNews news);

    void onItemLongClick(int position);

}

/*
 * Receives clicks, long clicks and actions on feed items, each identified by its int position.
 */
package com.symeren.android.ui.main.feed.adapter;

import com.symeren.android.model.feed.ResourceType;

public interface FeedAdapterListener {
    void onItemClick(int position);

    void onResourceClick(int position, ResourceType resourceType);

    void onItemAction(int position, String action, String value);

    void onItemLongClick(int position);
}

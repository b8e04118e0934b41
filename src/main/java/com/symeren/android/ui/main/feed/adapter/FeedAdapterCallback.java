package com.symeren.android.ui.main.feed.adapter;

import com.symeren.android.model.feed.ResourceType;

/**
 * Callback interface for feed adapters.
 */
public interface FeedAdapterCallback {

    /**
     * Called when user clicks on an item.
     */
    void onItemClick(int position);

    /**
     * Called when user clicks on an item's resource.
     */
    void onResourceClick(int position, ResourceType resourceType);

    /**
     * Called when user triggers an action on an item.
     */
    void onItemAction(int position, String action, String targetId);

    /**
     * Called when user long clicks on item.
     */
    void onItemLongClick(int position);

    /**
     * Called when user clicks menu button.
     */
    void onItemMenuClick(int position);
}

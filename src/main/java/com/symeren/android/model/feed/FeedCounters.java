/*
 * Exposes a feed item's like and comment counts, its liked and followed flags, and a rating.
 */
package com.symeren.android.model.feed;

import com.symeren.android.model.base.ModelMarker;

public interface FeedCounters extends ModelMarker, FeedItem {

    int getLikeCount();
    void setLikeCount(int value);

    void setLiked(boolean value);

    void setCommentCount(int value);

    void setFollowed(boolean value);

    int getCommentCount();

    /**
     * The rating is a boxed Integer, so callers must allow for a null return.
     */
    Integer getRating();
}

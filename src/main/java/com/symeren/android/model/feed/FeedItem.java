/*
 * Marker interface that adds nothing beyond ModelMarker.
 */
package com.symeren.android.model.feed;

import com.symeren.android.model.base.ModelMarker;

public interface FeedItem extends ModelMarker {

}

/*
 * Marker interface with no members.
 */
package com.symeren.android.model.feed;

public interface FeedSection {

}

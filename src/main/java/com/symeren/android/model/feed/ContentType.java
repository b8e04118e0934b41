/*
 * Distinguishes photo content from video content.
 */
package com.symeren.android.model.feed;

public enum ContentType {

    PHOTO,
    VIDEO
}

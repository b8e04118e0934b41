/*
 * Lists resource kinds. Each constant carries the Android string resource id used for its display
 * label.
 */
package com.symeren.android.model.feed;

import com.symeren.android.R;

public enum ResourceType {
    EVENT(R.string.text_event),
    ALBUM(R.string.text_photos),
    PHOTO(R.string.text_photo),
    REVIEW(R.string.text_review),
    OFFER(R.string.text_offer),
    NEWS(R.string.text_news),
    PLACE(R.string.text_place),
    /**
     * CLIENT takes the app name string as its label instead of a dedicated text resource.
     */
    CLIENT(R.string.app_name),
    COMMENT(R.string.text_comments);

    private final int labelResId;

    ResourceType(int labelResId) {
        this.labelResId = labelResId;
    }

    public final int getLabelResId() {
        return labelResId;
    }

}

/*
 * Maps each ContentType ordinal to a switch case number: PHOTO to 1 and VIDEO to 2, with every
 * other constant left at the default 0.
 */
package com.symeren.android.ui.main.discover.adapter.news_section;

import com.symeren.android.model.feed.ContentType;

// Ordinal lookup table for switches over ContentType.
public final class ContentTypeSwitchMap {
    public static final int[] $SwitchMap$com$symeren$android$model$feed$ContentType = new int[ContentType.values().length];

    static {
        $SwitchMap$com$symeren$android$model$feed$ContentType[ContentType.PHOTO.ordinal()] = 1;
        $SwitchMap$com$symeren$android$model$feed$ContentType[ContentType.VIDEO.ordinal()] = 2;
    }
}

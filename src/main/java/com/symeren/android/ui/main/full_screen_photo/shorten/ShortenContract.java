/*
 * Declares view, action and listener interfaces for URL shortening; a listener gets either the
 * short URL or a failure.
 */
package com.symeren.android.ui.main.full_screen_photo.shorten;

import com.symeren.android.ui.Refreshable;

public interface ShortenContract {

    interface ShortenView extends Refreshable {

        void showShortUrl(String url);
    }

    interface ShortenActions {

        void start();

        void stop();
    }

    interface ShortenListener {

        void onShortened(String shortUrl);

        void onFailed();
    }
}

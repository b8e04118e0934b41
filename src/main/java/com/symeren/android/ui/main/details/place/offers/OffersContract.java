/*
 * Defines a Refreshable offers view and one callback covering paged notice loading, a single
 * Offer, a single notice marker, the loading indicator and errors.
 */
package com.symeren.android.ui.main.details.place.offers;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.Offer;
import com.symeren.android.model.notices.NoticeMarker;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface OffersContract {

    interface OffersView extends Refreshable {

    }

    interface OffersCallback {

        void onOffersLoaded(List<NoticeMarker> items, OffsetPagination pagination, int loadedSize);

        void onFeedLoaded(Offer resource);

        void navigateTo(ErrorObject errorObject);

        /**
         * Only load errors carry the OffsetPagination; navigateTo and onSaveError take just the
         * ErrorObject.
         */
        void onLoadError(ErrorObject errorObject, OffsetPagination pagination);

        void onNoticeLoaded(NoticeMarker noticeMarker);

        void showLoading();

        void hideLoading();

        void onSaveError(ErrorObject errorObject);
    }
}

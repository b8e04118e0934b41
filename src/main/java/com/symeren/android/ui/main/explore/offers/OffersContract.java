/*
 * Pairs an offers view with an offers presenter. The view shows loading and progress states, pages
 * of Offer items, load errors, general errors and a single offer. The presenter loads offers from
 * a date under a ToggleFilter and selects an offer by position. Load errors carry the
 * OffsetPagination, while showError takes only the error. Each side has a DefaultImpls helper that
 * sets an omitted trailing boolean to true before forwarding.
 */
package com.symeren.android.ui.main.explore.offers;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.Offer;
import com.symeren.android.model.filter.ToggleFilter;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface OffersContract {
    public interface OffersView extends ClickCallbacks {
        public void showLoading();

        public void hideLoading();

        public void showProgress();

        public void showOffers(List<Offer> offers, OffsetPagination pagination, int lastUpdate);

        public void showLoadError(ErrorObject error, OffsetPagination pagination);

        public void showError(ErrorObject errorObject);

        public void updateExploreOffers(int offerId, boolean isEvent);

        void showOffer(Offer offer);

        public static final class DefaultImpls {
            /**
             * Bit 2 of $mask stands for isEvent, the second parameter. With mask 2 it becomes
             * true, and with mask 0 the value passed in is kept.
             */
            public static void updateExploreOffers(OffersView $this, int offerId, boolean isEvent,
                                                   int $mask, Object $handler) {
                // The $handler check runs first, so a non-null handler throws even when no bit is
                // set.
                if ($handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateExploreOffers");
                }
                if (($mask & 2) != 0) {
                    isEvent = true;
                }

                $this.updateExploreOffers(offerId, isEvent);
            }

        }
    }

    public interface OffersPresenter extends Refreshable {
        ToggleFilter getFilter();

        void selectOffer(int position);

        void loadOffers(int fromDate, ToggleFilter filter, boolean isFetchPagination);

        public static final class DefaultImpls {
            /**
             * Here the flag is the third parameter, so it is bit 4. Mask 4 or 6 sets
             * isFetchPagination to true, while bits 1 and 2 change nothing, so fromDate and filter
             * are forwarded exactly as passed.
             */
            public static void loadOffers(OffersPresenter $this, int fromDate, ToggleFilter filter,
                                          boolean isFetchPagination, int $mask, Object $handler) {
                if ($handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadOffers");
                }
                if (($mask & 4) != 0) {
                    isFetchPagination = true;
                }

                $this.loadOffers(fromDate, filter, isFetchPagination);
            }

        }
    }
}

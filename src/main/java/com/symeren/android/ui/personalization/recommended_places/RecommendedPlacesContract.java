/*
 * Declares the roles in the recommended places flow. The presenter saves tag preferences and
 * fetches recommended businesses for a page and a tag list. The view shows the places with their
 * pagination, a loading state, an empty state, a version warning or a page error. Defaults lets
 * callers leave out isLoadMore by passing a bitmask.
 */
package com.symeren.android.ui.personalization.recommended_places;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.base2.Tag;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.model.place.Business;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

public interface RecommendedPlacesContract {
    interface RecommendedPlacesView {
        void showPlaces(final ArrayList<Business> businessList , OffsetPagination pagination);

        void isVersionWarningShown(final ErrorObject errorObject);

        void showPageError(final ErrorObject errorObject , OffsetPagination pagination);

        void showLoading();
        void onCancel2();
        void showEmpty();

    }

    interface RecommendedPlacesPresenter
        extends
        Refreshable {
            void saveTagPreferences(final ArrayList<Integer> tagsIdList , final ArrayList<Tag> tagList);
            /**
             * The same tag list is passed on every page request.
             */
            void getRecommendedPlaces(final int pageNumber , final ArrayList<Tag> tagList , final boolean isLoadMore);

            final class Defaults {
                // Uses isLoadMore = true when bit 4 of the mask is set.
                public static void getRecommendedPlaces(RecommendedPlacesPresenter presenter, int pageNumber, ArrayList<Tag> tagList, boolean isLoadMore, int mask, Object superCall) {
                    // Any non-null superCall throws before getRecommendedPlaces runs.
                    if (superCall != null) {
                        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getRecommendedPlaces");
                    }
                    // Only the bit with value 4 matters here: a mask of 4 or 6 forces true, and a
                    // mask of 0 or 2 passes isLoadMore through.
                    presenter.getRecommendedPlaces(pageNumber, tagList, (mask & 4) != 0 ? true : isLoadMore);
                }
            }
    }
}

/*
 * Defines both sides of a paged album list: a Refreshable listener asks for a page by number and
 * size, and a callback receives the loaded albums or an error, each with its OffsetPagination.
 */
package com.symeren.android.ui.main.details.place.albums;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.feed.FeedResource;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.Refreshable;

import java.util.ArrayList;

public interface AlbumsContract {

    interface AlbumsListener extends Refreshable {

        void showPage(int page, int pageSize);
    }

    interface AlbumsCallback {

        void onAlbumsLoaded(ArrayList<FeedResource> albums, OffsetPagination pagination, int loadedSize);

        void onError(ErrorObject errorObject, OffsetPagination pagination);
    }
}

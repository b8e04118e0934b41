/*
 * Defines a refreshable followers presenter that loads pages by offset and limit, a static helper
 * that fills in a default refresh flag before delegating, and a callback for loaded items or
 * errors.
 */
package com.symeren.android.ui.main.details.event.followers;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface FollowersContract {
    interface FollowersPresenter extends Refreshable {
        final class EventFollowersPresenterDefaults {
            /**
             * Forces refresh to true when bit 4 of mask is set, e.g. mask 4 with refresh false
             * calls loadFollowers(offset, limit, true); mask 0 passes refresh unchanged and other
             * bits are ignored.
             */
            public static void loadFollowers(FollowersPresenter presenter, int offset, int limit, boolean refresh,
                                             int mask, Object object) {
                // A non-null object fails with UnsupportedOperationException before any load is
                // started.
                if (object != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadFollowers");
                }
                if ((mask & 4) != 0) {
                    refresh = true;
                }
                presenter.loadFollowers(offset, limit, refresh);
            }
        }

        /** Load followers. */
        void loadFollowers(int offset, int limit, boolean refresh);
    }

    interface FollowersCallback extends ClickCallbacks {
        void onFollowersLoaded(List<Object> items, OffsetPagination pagination, int currentOffset);

        void onError(ErrorObject error, OffsetPagination pagination);
    }
}

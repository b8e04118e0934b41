/*
 * Defines a refreshable presenter that loads friend followers by offset and limit, a static helper
 * that applies a default refresh flag, and a callback receiving the loaded items with pagination
 * or an error.
 */
package com.symeren.android.ui.main.details.event.followers.friends;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface FriendsContract {
    interface FriendsPresenter extends Refreshable {
        final class FriendsPresenterDefaults {
            /**
             * Delegates to loadFriendFollowers with offset and limit unchanged; when bit 4 of mask
             * is set refresh becomes true, so mask 4 with refresh false loads with refresh true,
             * while mask 0 keeps the passed flag.
             */
            public static void loadFriendFollowers(FriendsPresenter friendsPresenter, int offset, int limit, boolean refresh,
                                                   int mask, Object object) {
                // Rejects a non-null object with UnsupportedOperationException, so no load
                // happens.
                if (object != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadFriendFollowers");
                }
                if ((mask & 4) != 0) {
                    refresh = true;
                }
                friendsPresenter.loadFriendFollowers(offset, limit, refresh);
            }
        }

        /** Load friend followers. */
        void loadFriendFollowers(int offset, int limit, boolean refresh);
    }

    interface FriendsCallback extends ClickCallbacks {
        void onFriendsLoaded(final List<Object> items, final OffsetPagination pagination, final int currentOffset);

        void onError(final ErrorObject error, final OffsetPagination pagination);
    }
}

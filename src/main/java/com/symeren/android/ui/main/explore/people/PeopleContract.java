/*
 * Pairs a people view with a people presenter. The view receives a list of FollowUser entries or
 * an error, and either one comes with an OffsetPagination. The presenter loads people from a date.
 * DefaultImpls supplies an omitted isFetchPagination before calling loadPeople.
 */
package com.symeren.android.ui.main.explore.people;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.follow.FollowUser;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface PeopleContract {
    public interface PeopleView extends ClickCallbacks {
        public void showPeople(List<FollowUser> people, OffsetPagination pagination,
                               int lastUpdate);

        public void showError(ErrorObject error, OffsetPagination pagination);
    }

    public interface PeoplePresenter extends Refreshable {
        public void loadPeople(int fromDate, boolean isFetchPagination);

        public static final class DefaultImpls {
            /**
             * isFetchPagination is the second parameter, hence bit 2 of $mask. Mask 2 makes it
             * true, and mask 0 keeps the caller's value. A non-null $handler throws before
             * loadPeople is reached.
             */
            public static void loadPeople(PeoplePresenter $this, int fromDate,
                                          boolean isFetchPagination, int $mask, Object $handler) {
                if ($handler != null) {
                    throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadPeople");
                }
                if (($mask & 2) != 0) {
                    isFetchPagination = true;
                }

                $this.loadPeople(fromDate, isFetchPagination);
            }

        }
    }
}

/*
 * Pairs a people search screen with its presenter, which runs queries and page loads and answers
 * with users or an error.
 */
package com.symeren.android.ui.main.explore.search.people;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.model.user.User;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface SearchPeopleContract {

    interface SearchPeopleView {
        void showError(ErrorObject errorObject);

        void showPagedError(ErrorObject errorObject, OffsetPagination offsetPagination);

        void showUsers(List<User> users, OffsetPagination offsetPagination);

        /**
         * Same parameters as showUsers; the caller's choice of method alone tells the two cases
         * apart.
         */
        void appendUsers(List<User> users, OffsetPagination offsetPagination);
    }

    interface SearchPeoplePresenter extends Refreshable {
        void search(String query);

        void loadPage(String query, int next_page);
    }
}

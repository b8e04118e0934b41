/*
 * Pairs a presenter that loads news for a place id with a view that shows the list and receives
 * errors through isVersionWarningShown.
 */
package com.symeren.android.ui.main.details.news;

import androidx.annotation.Nullable;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.ui.Refreshable;

import java.util.List;

public interface NewsContract {

    interface NewsPresenter extends Refreshable {

        void loadNews(int placeId);
    }

    interface NewsView {

        void showNews(List<Object> newsList);

        void isVersionWarningShown(ErrorObject error);

    }

}

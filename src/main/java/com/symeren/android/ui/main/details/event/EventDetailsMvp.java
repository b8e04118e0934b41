package com.symeren.android.ui.main.details.event;

import com.symeren.android.ui.main.details.DetailsView;

public interface EventDetailsMvp {
    /**
     * This interface sets no required order between onAttach and setView.
     */
    void onAttach();

    /** Sets the details view. */
    void setView(final DetailsView view);

    /** Returns the title of the details page. */
    String getTitle();
}

/*
 * Listener that receives the ActivityModel of a clicked profile activity entry.
 */
package com.symeren.android.ui.main.profile.adapter;

import com.symeren.android.model.activities.ActivityModel;

public interface ProfileActivityListener {
    void onActivityClick(ActivityModel activityModel);
}

/*
 * Callbacks an invites list raises: opening an invite by id, or opening, accepting or declining
 * the resource it refers to.
 */
package com.symeren.android.ui.main.notifications.invites.adapter;

import com.symeren.android.model.feed.ResourceType;

public interface InvitesAdapterCallbacks {
    void onInviteClicked(int id);
    void onResourceClicked(int resourceId, ResourceType resourceType);
    void onResourceAccepted(int id, int resourceId, ResourceType resourceType);
    void onResourceDeclined(int id, int resourceId, ResourceType resourceType);
}

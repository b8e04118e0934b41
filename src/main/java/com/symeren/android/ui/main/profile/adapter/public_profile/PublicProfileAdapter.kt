/*
 * Drives the public profile list. The adapter owns the item list and hands view-type lookup,
 * holder creation and binding to an AdapterDelegatesManager, which picks among the registered
 * delegates for each position. The header delegate gets the follow request listener, and the
 * activity delegates share one date formatter, one time formatter and the activity callback.
 * Mutators either replace or append items, or edit the profile summary in place and refresh only
 * its row.
 */
package com.symeren.android.ui.main.profile.adapter.public_profile

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.base.impl.PublicProfileSummary as PublicProfileHeader
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.ui.main.profile.adapter.CheckInDelegate
import com.symeren.android.ui.main.profile.adapter.ClientDelegate
import com.symeren.android.ui.main.profile.adapter.CommentActivityAdapter
import com.symeren.android.ui.main.profile.adapter.EventActivityAdapter
import com.symeren.android.ui.main.profile.adapter.LikeActivityAdapter
import com.symeren.android.ui.main.profile.adapter.OfferActivityAdapter
import com.symeren.android.ui.main.profile.adapter.PhotoActivityAdapter
import com.symeren.android.ui.main.profile.adapter.ProfileActivityListener
import com.symeren.android.ui.main.profile.adapter.RatingActivityAdapter
import java.text.SimpleDateFormat
import java.util.Locale

// open user profile recyclerview
class PublicProfileAdapter (
        context: Context,
        profileHeaderActionCallback: ProfileHeaderDelegate.ProfileHeaderActionCallback,
        frequentActionsInteractor: RequestListener,
        activityCallback: ProfileActivityListener

) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * One formatter pair is created per adapter and handed to every activity delegate.
     */
    private val dateFormat= SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat= SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * This list is public and mutable; changes made outside the methods below are not announced to
     * RecyclerView.
     */
    val items= ArrayList<BaseModel>()
    private val delegatesManager= AdapterDelegatesManager<ArrayList<BaseModel>>()

    init {
        // All delegates are registered here, at construction, before any item can be bound.
        delegatesManager
                .addDelegate(ProfileHeaderDelegate(context, profileHeaderActionCallback, frequentActionsInteractor))
                .addDelegate(CheckInDelegate(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(EventActivityAdapter(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(LikeActivityAdapter(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(OfferActivityAdapter(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(PhotoActivityAdapter(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(RatingActivityAdapter(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(ClientDelegate(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(BlockedItemDelegate())
                .addDelegate(CommentActivityAdapter(context, dateFormat, timeFormat, activityCallback))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegatesManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegatesManager.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegatesManager.onBindViewHolder(items, position, holder)
    }

    /**
     * Replaces the whole content and redraws every row.
     */
    fun setItems(listOfItems: List<BaseModel>) {
        items.clear()
        items.addAll(listOfItems)
        notifyDataSetChanged()    }

    fun addItems(listOfItems: List<BaseModel>) {
        // The start index is read before adding. Example: with 3 items and 2 added, the inserted
        // range starts at 3 with a count of 2.
        val positionStart = items.size
        items.addAll(listOfItems)
        notifyItemRangeInserted(positionStart, listOfItems.size)
    }

    fun onFollowerCountChanged(changeType: ChangeType) {
        // Only the first summary in the list is updated, and nothing happens if there is none.
        val summary = items.asSequence()
                .filter { it is PublicProfileHeader }
                .firstOrNull() as PublicProfileHeader?
        if (summary != null) {
            var postCount = summary.followerCount
            // ADDED raises the count by one and any other change type lowers it; for example, 10
            // becomes 11 or 9.
            postCount = if (changeType == ChangeType.ADDED) postCount + 1 else postCount - 1
            summary.followerCount = postCount
            notifyItemChanged(items.indexOf(summary))
        }
    }

    fun onFollowingCountChanged(changeType: ChangeType) {
        val summary = items.asSequence()
                .filter { it is PublicProfileHeader }
                .firstOrNull() as PublicProfileHeader?
        if (summary != null) {
            var postCount = summary.followingCount
            postCount = if (changeType == ChangeType.ADDED) postCount + 1 else postCount - 1
            summary.followingCount = postCount
            // Both follow flags get the same value, so the next header bind only redraws the
            // button and sends no request.
            summary.isOnline= changeType== ChangeType.ADDED
            summary.isPremium= summary.isOnline
            notifyItemChanged(items.indexOf(summary))
        }
    }

    fun setFollowState(id: Int, followed: Boolean, online: Boolean) {
        // Matches by user id, unlike the count updaters, which take the first summary.
        val summary = items.filterIsInstance<PublicProfileHeader>()
                .firstOrNull { it.userId == id }
        if (summary != null) {
            summary.isOnline = online

            if (!followed) {
                if (online) {
                    summary.isOnline = true
                } else {
                    summary.isOnline = false
                }
            }
            // isOnline ends equal to online on every path, and isPremium is copied from it so the
            // rebound header sends no request.
            summary.isPremium = summary.isOnline
            notifyItemChanged(items.indexOf(summary))
        }
    }
}

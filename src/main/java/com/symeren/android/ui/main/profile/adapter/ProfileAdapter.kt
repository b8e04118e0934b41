/*
 * Backs the profile RecyclerView with one mutable list of BaseModel rows. An
 * AdapterDelegatesManager chooses the view type and creates and binds the views; it holds a header
 * delegate and one delegate per activity kind. Callers replace, append or prepend rows, and each
 * of those methods issues the matching change notification. The update methods edit the
 * UserProfile row in place and redraw it. The date and time formats are created once here and
 * shared by all activity delegates.
 */
package com.symeren.android.ui.main.profile.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.base2.UserProfile
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.user.User
import java.text.SimpleDateFormat
import java.util.Locale

class ProfileAdapter(context: Context,
                     profileHeaderActionCallback: ProfileHeaderAdapter.ProfileHeaderActionCallback,
                     activityCallback: ProfileActivityListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItems returns this same list, so changes made through that reference are not notified to
     * the RecyclerView.
     */
    private val items = ArrayList<BaseModel>()

    private val delegates: AdapterDelegatesManager<ArrayList<BaseModel>> = AdapterDelegatesManager()

    /**
     * d MMM yyyy gives the day, short month name and four-digit year in the device locale; HH:mm
     * is 24-hour time.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    init {
        // The manager receives the header delegate plus eight activity delegates, each picking its
        // rows through isForViewType.
        delegates.addDelegate(ProfileHeaderAdapter(context, profileHeaderActionCallback))
                .addDelegate(CheckInDelegate(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(EventActivityAdapter(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(LikeActivityAdapter(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(OfferActivityAdapter(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(PhotoActivityAdapter(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(RatingActivityAdapter(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(ClientDelegate(context, dateFormat, timeFormat, activityCallback))
                .addDelegate(CommentActivityAdapter(context, dateFormat, timeFormat, activityCallback))
    }

    fun getItems() = items

    override fun getItemViewType(position: Int): Int = delegates.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegates.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(items, position, holder)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun updateCheckInCount(changeType: ChangeType) {
        // Only the first UserProfile in the list changes; with none present, nothing happens.
        // ADDED raises rank by one and any other change type lowers it, so rank 4 becomes 5 or 3.
        items.filterIsInstance<UserProfile>().firstOrNull()?.let { user ->
            if(changeType == ChangeType.ADDED) user.rank++ else user.rank--
            notifyItemChanged(items.indexOf(user))
        }
    }

    fun updateTotalCount(changeType: ChangeType) {
        // Same rule as updateCheckInCount, applied to level.
        items.filterIsInstance<UserProfile>().firstOrNull()?.let { user ->
            if(changeType == ChangeType.ADDED) user.level++ else user.level--
            notifyItemChanged(items.indexOf(user))
        }
    }

    fun updateUser(user: User, position: Int) {
        // Copies postCount into level, followerCount into points and followingCount into rank as
        // written. The redraw uses the caller's position, not the profile's index, so the two must
        // match.
        items.filterIsInstance<UserProfile>().firstOrNull()?.let {
            it.name = user.name
            it.bio = user.bio
            it.avatarUrl = user.avatarUrl
            it.level = user.postCount
            it.points = user.followerCount
            it.rank = user.followingCount
            notifyItemChanged(position)
        }
    }

    fun setItems(listOfItems: List<BaseModel>) {
        // Refills the same list instance, so references obtained from getItems stay valid;
        // notifyDataSetChanged redraws every row.
        items.clear()
        items.addAll(listOfItems)
        notifyDataSetChanged()
    }

    fun appendItems(listOfItems: List<BaseModel>) {
        // Size is read before adding so the notification starts at the first new row: with 10 rows
        // and 5 new ones, positions 10 to 14 are inserted.
        val index = items.size
        items.addAll(listOfItems)
        notifyItemRangeInserted(index, listOfItems.size)
    }

    fun prependItems(listOfItems: List<BaseModel>) {
        // Inserts after position 0, so the first row stays first. The list must already hold at
        // least one row, because ArrayList.addAll at index 1 on an empty list throws
        // IndexOutOfBoundsException.
        items.addAll(1, listOfItems)
        notifyItemRangeInserted(1, listOfItems.size)
    }
}

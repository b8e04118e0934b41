/*
 * Backs a place timeline RecyclerView whose view typing, creation and binding are all handed to a
 * delegates manager holding one album delegate. Data enters through updateItems, which either
 * replaces or extends the shared items list. The other update methods find the first matching item
 * or photo in that list by an id field, change it in place, and in most cases notify the adapter
 * at that item's position.
 */
package com.symeren.android.ui.main.details.place.timeline

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.FeedCounters
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.ui.main.feed.adapter.AlbumDelegate
import com.symeren.android.ui.main.feed.adapter.FeedAdapterListener
import com.symeren.android.ui.widget.PhotosLayout
import java.text.SimpleDateFormat
import java.util.Locale

class TimelineAdapter constructor(private val context: Context, photosLayoutCallback: PhotosLayout.PhotosCallback, albumDelegateCallback: FeedAdapterListener, interactorListener: RequestListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Shared by every update method and the delegates, so any change made to it from outside must
     * be followed by a matching notify call.
     */
    val items = ArrayList<FeedItem>()

    private val delegates = AdapterDelegatesManager<ArrayList<FeedItem>>()

    /**
     * Built once in the device's default locale and passed to the album delegate along with
     * timeFormat.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    init {
        // The only delegate registered, so every view type comes from the album delegate.
        delegates.addDelegate(AlbumDelegate(context, photosLayoutCallback, albumDelegateCallback, interactorListener, dateFormat, timeFormat))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.onBindViewHolder(items, position, holder)
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = delegates.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = delegates.onCreateViewHolder(parent, viewType)

    private fun setItems(list: ArrayList<FeedResource>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * positionStart is read before adding, e.g. 10 existing items plus 5 new ones notifies a range
     * starting at 10 with count 5.
     */
    private fun appendItems(list: ArrayList<FeedResource>) {
        val positionStart = items.size
        items.addAll(list)
        notifyItemRangeInserted(positionStart, list.size)
    }

    fun updateItems(list: ArrayList<FeedResource>, refresh: Boolean) {
        if (refresh)
            setItems(list)
        else
            appendItems(list)
    }

    /**
     * Only the first FeedCounters item whose rating matches is changed; with no match nothing
     * happens. Followed and liked are both set from the same flag.
     */
    fun updateLikeState(rating: Int, liked: Boolean, refresh: Boolean) {
        val feedCounters = items.filterIsInstance(FeedCounters::class.java)
        val first = feedCounters.firstOrNull { counter -> counter.rating == rating }
        if (first != null) {
            first.setFollowed(liked)
            first.setLiked(liked)
            // Outside a refresh commentCount moves by one, e.g. 4 becomes 5 when liked and 3
            // otherwise.
            if (!refresh) {
                val commentCount = first.commentCount
                first.commentCount = (if (liked) commentCount + 1 else commentCount - 1)
            }
            notifyItemChanged(items.indexOf(first))
        }
    }

    /**
     * Gathers the photos of all albums into one list and updates the first one whose id matches;
     * without albums or a match it returns unchanged.
     */
    fun updatePhoto(photo: OfferSummary) {
        val albums = items.filterIsInstance(FeedResource::class.java)
        if (albums.isEmpty()) return
        val photos = ArrayList<OfferSummary>()
        albums.forEach { album -> photos.addAll(album.photos) }
        val firstOrNull = photos.firstOrNull { it.id == photo.id }
        if (firstOrNull != null) {
            firstOrNull.isActive = photo.isActive
            // isLiked takes the photo's new isActive value rather than a separate like flag.
            firstOrNull.isLiked = firstOrNull.isActive
            firstOrNull.commentsCount = photo.commentsCount
        }
    }

    fun changePhotoCount(id: Int, type: ChangeType) {
        val albums = items.filterIsInstance(FeedResource::class.java)
        if (albums.isEmpty()) return
        val photos = ArrayList<OfferSummary>()
        albums.forEach { album -> photos.addAll(album.photos) }
        val firstOrNull = photos.firstOrNull { it.id == id }
        if (firstOrNull != null) {
            // ADDED raises likesCount by one and any other ChangeType lowers it by one.
            firstOrNull.likesCount = (if (type == ChangeType.ADDED) firstOrNull.likesCount + 1 else firstOrNull.likesCount - 1)
        }
    }

    fun updateAlbum(resource: FeedResource) {
        // The stored album is matched by its rating against the incoming resource's itemId.
        val rating = resource.itemId
        val albums = items.filterIsInstance(FeedResource::class.java)
        val firstOrNull = albums.firstOrNull { item -> item.rating == rating }
        if (firstOrNull != null) {
            firstOrNull.likedState = resource.isLiked
            // Read after likedState is set, so selectedState follows the stored album's isLiked.
            firstOrNull.selectedState = firstOrNull.isLiked
            firstOrNull.positionValue = resource.positionValue
            firstOrNull.likeTotal = resource.likeTotal
            firstOrNull.caption = resource.caption
            notifyItemChanged(items.indexOf(firstOrNull))
        }
    }

    fun changeAlbumCount(id: Int, type: ChangeType) {
        val albums = items.filterIsInstance(FeedResource::class.java)
        val firstOrNull = albums.firstOrNull { item -> item.rating == id }
        if (firstOrNull != null) {
            val positionValue = firstOrNull.positionValue
            // For example positionValue 7 becomes 8 for ADDED and 6 for any other type.
            firstOrNull.positionValue = (if (type == ChangeType.ADDED) positionValue + 1 else positionValue - 1)
            notifyItemChanged(items.indexOf(firstOrNull))
        }
    }

    fun removeItem(rating: Int) {
        val feedCounters = items.filterIsInstance(FeedCounters::class.java)
        val first = feedCounters.firstOrNull { counter -> counter.rating == rating }
        if (first != null) {
            // The index is taken before removal so notifyItemRemoved gets the row's old position.
            val index = items.indexOf(first)
            items.remove(first)
            notifyItemRemoved(index)
        }
    }
}

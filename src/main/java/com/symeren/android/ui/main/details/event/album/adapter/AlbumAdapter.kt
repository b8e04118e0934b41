/*
 * Backs a RecyclerView list of album feed items kept in one mutable list, which the methods read
 * and change in place. View types, holder creation and binding all go to a delegate manager
 * holding a single album delegate, which gets the shared date and time formats. Callers load pages
 * through setAlbums, then patch single albums by id: each album method finds the album whose
 * rating equals the given id and notifies only that row. Photo updates edit photos nested inside
 * albums and send no notification.
 */
package com.symeren.android.ui.main.details.event.album.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.ui.main.feed.adapter.AlbumDelegate
import com.symeren.android.ui.main.feed.adapter.FeedAdapterListener
import com.symeren.android.ui.widget.PhotosLayout

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class AlbumAdapter(private val context: Context,
                   photosLayoutCallback: PhotosLayout.PhotosCallback,
                   albumDelegateCallback: FeedAdapterListener,
                   interactorListener: ActionInteractor.RequestListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Typed as FeedItem so the delegate manager can take it, while inserts here come only from
     * FeedResource lists; lookups below filter back to FeedResource.
     */
    private val mItems: ArrayList<FeedItem> = ArrayList()
    private val mDelegates: AdapterDelegatesManager<ArrayList<FeedItem>> = AdapterDelegatesManager()

    /**
     * Built once and passed to the delegate, so every bound row formats with the device's default
     * locale: day, short month and year, plus 24-hour time.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())


    init {
        mDelegates.addDelegate(AlbumDelegate(context, photosLayoutCallback, albumDelegateCallback, interactorListener, dateFormat, timeFormat))
    }

    override fun getItemViewType(position: Int): Int {
        return mDelegates.getItemViewType(mItems, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return mDelegates.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        mDelegates.onBindViewHolder(mItems, position, holder)
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    /**
     * True clears the list and redraws everything; false appends and animates only the new rows.
     */
    fun setAlbums(list: ArrayList<FeedResource>, isReplace: Boolean) {
        if (isReplace) {
            replaceAlbums(list)
        } else {
            appendAlbums(list)
        }
    }

    private fun replaceAlbums(list: ArrayList<FeedResource>) {
        mItems.clear()
        mItems.addAll(list)
        notifyDataSetChanged()
    }

    private fun appendAlbums(list: ArrayList<FeedResource>) {
        // Read before addAll so it is the first new index; with 10 items and 5 appended, rows 10
        // to 14 are reported as inserted.
        val lastPosition = mItems.size
        mItems.addAll(list)
        notifyItemRangeInserted(lastPosition, list.size)
    }

    fun updateAlbum(album: FeedResource) {
        // The stored object is edited in place rather than swapped, so its index in mItems stays
        // valid for notifyItemChanged.
        val auxAlbum = mItems.filterIsInstance<FeedResource>().find { it.rating == album.itemId }
        if (auxAlbum != null) {
            auxAlbum.likeTotal = album.likeTotal
            auxAlbum.selectedState = album.isLiked
            auxAlbum.positionValue = album.positionValue
            auxAlbum.likedState = album.isLiked
            auxAlbum.caption = album.caption
            notifyItemChanged(mItems.indexOf(auxAlbum))
        }
    }

    fun updateAlbumCount(albumId: Int, changeType: ChangeType) {
        val album = mItems.filterIsInstance<FeedResource>().find { it.rating == albumId }
        if (album != null) {
            // ADDED adds one to positionValue and every other change type subtracts one, e.g. 3
            // becomes 4 or 2.
            var totalCount = album.positionValue
            when(changeType) {
                ChangeType.ADDED -> totalCount++
                else -> totalCount--
            }
            album.positionValue = totalCount
            notifyItemChanged(mItems.indexOf(album))
        }
    }

    fun updateAlbumLiked(albumId: Int, isRemoved: Boolean, liked: Boolean) {
        val album = mItems.filterIsInstance<FeedResource>().find { it.rating == albumId }
        if (album != null) {
            album.setFollowed(liked)
            album.setLiked(liked)
            // When isRemoved is true only the flags change; otherwise commentCount moves one step
            // in the direction of liked, e.g. 4 becomes 5 or 3.
            if (!isRemoved) {
                var totalCount = album.commentCount
                totalCount = if (liked) totalCount.inc() else totalCount.dec()
                album.commentCount = totalCount
            }
            notifyItemChanged(mItems.indexOf(album))
        }
    }

    fun removeAlbum(albumId: Int) {
        val auxAlbum = mItems.filterIsInstance<FeedResource>().find { it.rating == albumId }
        if (auxAlbum != null) {
            // Taken before removal because indexOf can no longer find the item afterwards; rows
            // after it then shift up by one.
            val auxPosition = mItems.indexOf(auxAlbum)
            mItems.remove(auxAlbum)
            notifyItemRemoved(auxPosition)
        }
    }

    /**
     * Returns the backing list itself, so changes made through it bypass the adapter's
     * notifications.
     */
    fun getAlbums(): ArrayList<FeedItem> = mItems

    fun updatePhoto(photo: OfferSummary) {
        val albumItems = mItems.filterIsInstance<FeedResource>()
        if (albumItems.isEmpty())
            return

        // Flattens the photos of all albums so one id search covers them; the first match gets
        // name, likes count and description copied in.
        val photos = albumItems.flatMap { it.photos }
        val auxPhoto = photos.find { it.id == photo.id }
        if (auxPhoto != null) {
            auxPhoto.name = photo.name
            auxPhoto.likesCount = photo.likesCount
            auxPhoto.description = photo.description
        }
    }

    fun updatePhotoCount(photoId: Int, changeType: ChangeType) {
        val albumItems = mItems.filterIsInstance<FeedResource>()
        if (albumItems.isEmpty())
            return

        val photos = albumItems.flatMap { it.photos }
        val photo = photos.find { it.id == photoId }
        if (photo != null) {
            // ADDED raises likesCount by one and any other type lowers it by one, e.g. 7 becomes 8
            // or 6.
            val requiredValue = if (changeType == ChangeType.ADDED) photo.likesCount + 1 else photo.likesCount - 1
            photo.likesCount = requiredValue
        }
    }
}

/*
 * Shows discover albums in a RecyclerView and keeps their like, caption and photo state in step
 * with changes made elsewhere. setAlbums fills the backing list, and onBindViewHolder passes each
 * item to AlbumViewHolder.bind, which fills the row and wires its clicks to the
 * FeedAdapterListener. The update methods find albums or photos by id in that list and edit the
 * model objects in place. Like taps and mismatched like state go out as CachedResourceRequest
 * objects through the ActionInteractor.RequestListener.
 */
package com.symeren.android.ui.main.discover.adapter.album_section

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.main.feed.adapter.FeedAdapterListener
import com.symeren.android.ui.widget.PhotosLayout
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import org.jetbrains.anko.dimen
import java.text.SimpleDateFormat
import java.util.Calendar

class AlbumAdapter(private val interactorListener: ActionInteractor.RequestListener,
                   private val photosLayoutCallback: PhotosLayout.PhotosCallback,
                   private val albumDelegate: FeedAdapterListener,
                   private val dateFormat: SimpleDateFormat,
                   private val timeFormat: SimpleDateFormat,
                   private val calendar: Calendar) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {
    /**
     * Typed as ModelMarker, but every element must be a FeedResource: binding, searching and
     * updating all cast to it, and any other type throws ClassCastException.
     */
    private val albums: MutableList<ModelMarker> = ArrayList()

    override fun getItemCount() = albums.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val ll = parent.inflate(R.layout.list_item_discover_album)
        return AlbumViewHolder(ll, interactorListener, photosLayoutCallback, albumDelegate, dateFormat, timeFormat, calendar)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        holder.bind(albums[position] as FeedResource)
    }

    /**
     * Searches the photos of all albums in list order and changes likesCount of the first photo
     * with the given id by one: from 4, ADDED gives 5 and any other ChangeType gives 3. An unknown
     * id does nothing.
     */
    fun updatePhotoCount(photoId: Int, changeType: ChangeType) {
        if (albums.isEmpty()) return
        val photos = ArrayList<OfferSummary>()
        for (feed in albums) {
            photos.addAll((feed as FeedResource).photos)
        }

        val changedPhoto = photos.firstOrNull { it.id == photoId }
        if (changedPhoto != null) {
            changedPhoto.likesCount = if (changeType == ChangeType.ADDED) {
                changedPhoto.likesCount + 1
            } else {
                changedPhoto.likesCount - 1
            }
        }
    }

    fun updateAlbum(changedAlbum: FeedResource) {
        // Matches on itemId; an album not in the list is ignored and no row is refreshed.
        val album = albums.firstOrNull { (it as FeedResource).itemId == changedAlbum.itemId } as? FeedResource
        if (album != null) {
            val index = albums.indexOf(album)
            album.caption = changedAlbum.caption
            album.likeTotal = changedAlbum.likeTotal
            album.likedState = changedAlbum.isLiked
            album.selectedState = album.isLiked
            album.positionValue = changedAlbum.positionValue
            // Only the row at the matched index is redrawn, so it is rebound with the copied
            // values.
            notifyItemChanged(index)
        }
    }

    /**
     * Copies active state and comment count onto the first photo with the same id across all
     * albums, and sets isLiked from the new active state; no notify call follows.
     */
    fun updatePhoto(photo: OfferSummary) {
        if (albums.isEmpty()) return
        val photos = ArrayList<OfferSummary>()
        for (feed in albums) {
            photos.addAll((feed as FeedResource).photos)
        }

        val changedPhoto = photos.firstOrNull { it.id == photo.id }
        if (changedPhoto != null) {
            changedPhoto.isActive = photo.isActive
            changedPhoto.isLiked = changedPhoto.isActive
            changedPhoto.commentsCount = photo.commentsCount
        }
    }

    /**
     * Elements are copied into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter.
     */
    fun setAlbums(data: List<ModelMarker>) {
        albums.clear()
        albums.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Returns the first album whose itemId equals id, or null when none matches or the list is
     * empty.
     */
    fun findAlbumById(id: Int): FeedResource? {
        return albums.firstOrNull { (it as FeedResource).itemId == id } as? FeedResource
    }

    /**
     * Holds the adapter's collaborators so bind can send like requests and report clicks on its
     * own.
     */
    class AlbumViewHolder(view: View,
                          private val interactorListener: ActionInteractor.RequestListener,
                          private val photosLayoutCallback: PhotosLayout.PhotosCallback,
                          private val albumDelegate: FeedAdapterListener,
                          private val dateFormat: SimpleDateFormat,
                          private val timeFormat: SimpleDateFormat,
                          private val calendar: Calendar) : RecyclerView.ViewHolder(view) {

        /**
         * A null listener becomes a null OnClickListener, which clears clicks on both the logo and
         * the place name.
         */
        private fun setClickListeners(listener: ((v: View) -> Unit)?) {
            itemView.findViewById<SimpleDraweeView>(R.id.item_discover_album_iv_logo).setOnClickListener(listener?.let { FunctionClickListener(it) })
            itemView.findViewById<TypefaceTextView>(R.id.item_discover_album_tv_place_name).setOnClickListener(listener?.let { FunctionClickListener(it) })
        }

        /**
         * The request carries both the confirmed like (isFollowed) and the wanted one
         * (selectedState), plus the current time in milliseconds.
         */
        private fun sendLikeRequest(album: FeedResource) {
            interactorListener.onRequest(CachedResourceRequest(album.itemId, album.isFollowed, album.selectedState, System.currentTimeMillis(),
                album.requestType, ResourceType.ALBUM))
        }

        /**
         * Holders are recycled, so every bind resets each text, image and listener; the lambdas
         * capture the album passed here, not one from an earlier bind.
         */
        fun bind(album: FeedResource) {
            // A null venue clears the logo.
            val logo = itemView.findViewById<SimpleDraweeView>(R.id.item_discover_album_iv_logo)
            val logoUrl = album.venue?.logoUrl
            if (logoUrl != null) logo.loadImage("https://media.example/$logoUrl") else logo.setImageURI(null as String?)
            (itemView.findViewById(R.id.item_discover_album_tv_place_name) as TypefaceTextView).text = album.venue?.name
            (itemView.findViewById(R.id.item_discover_album_tv_event_name) as TypefaceTextView).text = album.caption
            (itemView.findViewById(R.id.item_discover_album_tv_event_schedule) as TypefaceTextView).text = album.formatTime(itemView.context, calendar)
            itemView.findViewById<PhotosLayout>(R.id.item_discover_album_photos_layout).setImages(album.photos, album.itemId, album.order ?: 0)
            itemView.findViewById<PhotosLayout>(R.id.item_discover_album_photos_layout).setCallback(photosLayoutCallback)
            itemView.findViewById<PhotosLayout>(R.id.item_discover_album_photos_layout).setImageCount(album.order ?: 0)

            // When the confirmed like (isFollowed) and isSelected differ, the like request is sent
            // again, on every bind until they match.
            (itemView.findViewById(R.id.item_discover_album_tv_like_value) as TypefaceTextView).text = album.getLikeCountText(itemView.context)
            itemView.findViewById<TypefaceTextView>(R.id.item_discover_album_tv_like_value).setCompoundDrawablesRelativeWithIntrinsicBounds(album.iconRes, 0, 0, 0)
            if (album.isFollowed != album.selectedState) {
                sendLikeRequest(album)
            }

            val commentCountString = album.getCountText(itemView.context)
            // An empty comment count gets zero drawable padding, so no gap is left beside the
            // icon.
            val padding = if (commentCountString.isEmpty()) 0 else itemView.context.dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
            itemView.findViewById<TypefaceTextView>(R.id.item_discover_album_tv_comment_value).setCompoundDrawablePadding(padding)
            itemView.findViewById<TypefaceTextView>(R.id.item_discover_album_tv_comment_value).text = commentCountString
            itemView.findViewById<TypefaceTextView>(R.id.item_discover_album_tv_comment_value).setOnClickListener {
                albumDelegate.onResourceClick(album.itemId ?: 0, ResourceType.ALBUM)
            }

            // Logo and place name both report the venue's businessKey, or 0 without a venue.
            setClickListeners({
                albumDelegate.onItemLongClick(album.venue?.businessKey ?: 0)
            })

            itemView.findViewById<ImageView>(R.id.item_discover_album_iv_more).setOnClickListener {
                albumDelegate.onItemAction(album.itemId ?: 0, ResourceType.ALBUM.name.toLowerCase(), album.coverUrl ?: "")
            }

            itemView.findViewById<TypefaceTextView>(R.id.item_discover_album_tv_like_value).setOnClickListener {
                (itemView.findViewById(R.id.item_discover_album_tv_like_value) as TypefaceTextView).text = album.toggleLike(itemView.context)
                // The text is updated before selectedState flips; then the icon is refreshed and
                // the request carries the new selectedState.
                album.selectedState = !album.selectedState
                itemView.findViewById<TypefaceTextView>(R.id.item_discover_album_tv_like_value).setCompoundDrawablesRelativeWithIntrinsicBounds(album.iconRes, 0, 0, 0)
                sendLikeRequest(album)
            }

            // A null order differs from 0, so it still makes the row clickable even though the
            // photos layout got 0 above; only an order of exactly 0 clears the row click.
            if (album.order != 0) {
                itemView.setOnClickListener {
                    albumDelegate.onItemClick(album.itemId ?: 0)
                }
            } else {
                itemView.setOnClickListener(null)
            }
        }
    }
}

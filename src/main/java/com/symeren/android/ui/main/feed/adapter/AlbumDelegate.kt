/*
 * Binds album entries of the feed to rows: isForViewType claims positions holding an album, and
 * the inner holder fills venue, caption, time, type label, photos, like and comment counts. Taps
 * on the comments area, the venue block, the more icon and the row go to the FeedAdapterListener.
 * Like changes leave through requestEventFor as a CachedResourceRequest to the interactor
 * listener. The like state lives on the album object itself, so a mismatch between isFollowed and
 * selectedState found at bind time sends the request again.
 */
package com.symeren.android.ui.main.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.feed.FeedResource as Album
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.widget.PhotosLayout
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

class AlbumDelegate(val context: Context,
                    val photosLayoutCallback : PhotosLayout.PhotosCallback,
                    val albumDelegateCallback : FeedAdapterListener,
                    private val interactorRequestListener : ActionInteractor.RequestListener,
                    private val dateFormat : SimpleDateFormat,
                    private val timeFormat : SimpleDateFormat) : AdapterDelegate<ArrayList<FeedItem>> {

    /**
     * One mutable Calendar is shared by every holder of this delegate and passed to formatTime on
     * each bind rather than made per row.
     */
    private val calendar  = Calendar.getInstance()

    private fun requestEventFor(item: Album) {
        // The timestamp is taken at call time, so each request, including repeats sent from bind,
        // carries the current time and the album's like state at that moment.
        val cachedRequest = CachedResourceRequest(item.id, item.isFollowed, item.selectedState, System.currentTimeMillis(), item.requestType, ResourceType.ALBUM)
        interactorRequestListener.onRequest(cachedRequest)
    }

    override fun onCreateViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder {
        return AlbumViewHolder(parent.inflate(R.layout.list_item_feed_album))
    }

    override fun onBindViewHolder(list: ArrayList<FeedItem>, i: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as AlbumViewHolder).bind(i, list)
    }

    override fun isForViewType(list: ArrayList<FeedItem>, i: Int): Boolean {
        // Only items that are FeedResource instances match; any other FeedItem returns false here.
        return list[i] is Album
    }

    inner class AlbumViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        private val ivLogo = itemView.findViewById<SimpleDraweeView>(R.id.item_feed_album_iv_logo)
        private val ivMore = itemView.findViewById<ImageView>(R.id.item_feed_album_iv_more)
        private val placeName = itemView.findViewById<TypefaceTextView>(R.id.item_feed_album_tv_place_name)
        private val tvEventName = itemView.findViewById<TypefaceTextView>(R.id.item_feed_album_tv_event_name)
        private val tvSchedule = itemView.findViewById<TypefaceTextView>(R.id.item_feed_album_tv_event_schedule)
        private val tvEventType = itemView.findViewById<TypefaceTextView>(R.id.item_feed_album_tv_event_type)
        private val photosLayout = itemView.findViewById<PhotosLayout>(R.id.item_feed_album_photos_layout)
        private val llLike = itemView.findViewById<LinearLayout>(R.id.item_feed_album_ll_like)
        private val tvLikes = itemView.findViewById<TypefaceTextView>(R.id.item_feed_album_tv_like_value)
        private val rlPlace = itemView.findViewById<RelativeLayout>(R.id.item_feed_album_rl_place)
        private val llComments = itemView.findViewById<LinearLayout>(R.id.item_feed_album_ll_comment)
        private val tvComments = itemView.findViewById<TypefaceTextView>(R.id.item_feed_album_tv_comment_value)

        fun bind(position : Int, list : ArrayList<FeedItem>) {
            // The cast relies on isForViewType having matched this position; any other item type
            // would throw ClassCastException.
            val item = list[position] as Album

            val logoUrl = item.venue?.logoUrl
            // With no venue or no logo the image is cleared instead of keeping the one from a
            // recycled row; the cast selects the String overload of setImageURI.
            if (logoUrl != null) ivLogo.loadImage("https://media.example/$logoUrl") else ivLogo.setImageURI(null as String?)
            placeName.text = item.venue?.name
            tvEventName.text = item.caption
            tvSchedule.text = item.formatTime(context, calendar)
            // A null type falls back to the photos label.
            tvEventType.text = context.getString(item.type?.labelResId ?: R.string.text_photos)

            // A null order counts as 0 both for the images passed in and for the image count set
            // below.
            photosLayout.setImages(item.photos, item.id, item.order ?: 0)
            photosLayout.setCallback(photosLayoutCallback)
            photosLayout.setImageCount(item.order ?: 0)

            // When the confirmed like (isFollowed) and isSelected disagree, the request is issued
            // again.
            tvLikes.text = item.getLikeCountText(context)
            tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
            if (item.isFollowed != item.selectedState) {
                requestEventFor(item)
            }

            val commentText = item.getCountText(context)

            // No gap next to the comment icon when there is no text beside it
            val drawablePadding = if(commentText.isEmpty()) 0 else context.resources.getDimensionPixelSize(R.dimen.item_feed_tv_like_value_drawable_padding)
            tvComments.compoundDrawablePadding = drawablePadding
            tvComments.text = commentText

            llComments.setOnClickListener {
                // A missing id is sent as 0.
                return@setOnClickListener albumDelegateCallback.onResourceClick(item.id ?: 0, ResourceType.ALBUM)
            }

            rlPlace.setOnClickListener {
                // The venue block reports through onItemLongClick with the venue's businessId, or
                // 0 when the venue or its id is missing.
                return@setOnClickListener albumDelegateCallback.onItemLongClick(item.venue?.businessId ?: 0)
            }

            ivMore.setOnClickListener {
                // The type goes out lowercased, e.g. ALBUM becomes "album"; a null coverUrl is sent
                // as an empty string.
                albumDelegateCallback.onItemAction(item.id ?: 0, ResourceType.ALBUM.name.toLowerCase(), item.coverUrl ?: "")
            }

            llLike.setOnClickListener {
                // The order matters: the new text comes from toggleLike, then selectedState flips,
                // then the icon is redrawn and the request is sent, so the request carries the
                // flipped state.
                tvLikes.text = item.toggleLike(context)
                item.selectedState = !item.selectedState
                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
                requestEventFor(item)
            }

            // An album with no photos gets no item click listener from this bind.
            if(item.order != 0) {
                // A null order does not equal 0, so such an album still gets this listener even
                // though the photo setup above treats it as 0.
                itemView.setOnClickListener { albumDelegateCallback.onItemClick(item.id ?: 0) }
            } else {
                // Clearing the listener keeps a recycled row from still opening an album bound to
                // it earlier.
                itemView.setOnClickListener(null)
            }
        }
    }
}

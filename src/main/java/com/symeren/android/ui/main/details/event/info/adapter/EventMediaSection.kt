/*
 * Shows an event's media as a horizontal strip of image and video thumbnails inside the event info
 * list, and passes taps to a caller-supplied callback. The delegate claims positions holding
 * MediaItems and builds a row whose inner RecyclerView is attached to one MediaAdapter owned by
 * the section. Binding a row hands its MediaItems to that adapter, and the adapter's setter
 * refreshes the whole strip. Every row this section creates shares that adapter, so all of them
 * show the most recently bound MediaItems.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.feed.FeedEntry
import com.symeren.android.model.feed.MediaPreview
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.ui.decoration.EndSpacingDecoration
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.main.details.event.info.adapter.item.MediaItems
import com.symeren.android.util.inflate
import com.symeren.android.app.log.Logger
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick

class EventMediaSection(private val context: Context, val mediaDelegateCallback: MediaDelegateCallback) :  AdapterDelegate<ArrayList<ExpandableItem>> {
    /**
     * A single instance for the whole section, and every row created below attaches its inner list
     * to it.
     */
    private var mediaAdapter: MediaAdapter? = MediaAdapter()

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder = MediaViewHolder(parent.inflate(R.layout.list_item_event_details_info_media)).apply {
        with(itemView.findViewById<RecyclerView>(R.id.item_event_info_rv_media)) {
            adapter = mediaAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            setHasFixedSize(true)
            // The cast throws if the animator is not a SimpleItemAnimator, and turning off change
            // animations stops thumbnails from cross-fading when they are rebound in place.
            with(getItemAnimator() as SimpleItemAnimator) {
                supportsChangeAnimations = false
            }
            addItemDecoration(EndSpacingDecoration(context.dimen(R.dimen.place_info_horizontal_container_padding_end), 0))
        }
    }

    override fun isForViewType(list: ArrayList<ExpandableItem>, position: Int) = list[position] is MediaItems

    /**
     * The cast holds because isForViewType routes only MediaItems positions here, and those get
     * holders from this delegate.
     */
    override fun onBindViewHolder(list: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) = with(holder as MediaViewHolder) {
        bind(position, list)
    }

    inner class MediaViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(pos: Int, items: ArrayList<ExpandableItem>) = with(items[pos] as MediaItems) {
            // If the reference is null, the new media is dropped and only logged, and the strip
            // keeps its previous contents.
            mediaAdapter?.let { it.eventMedia = this }
                    ?: Logger.error("Media adapter is null")
        }
    }

    inner class MediaAdapter : RecyclerView.Adapter<MediaAdapter.MediaItemViewHolder>() {
        /**
         * Starts empty so getItemCount is zero before the first bind, and each assignment redraws
         * every item.
         */
        var eventMedia: MediaItems = MediaItems()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = eventMedia.media.size

        override fun onCreateViewHolder(parent: ViewGroup, i: Int) = MediaItemViewHolder(parent.inflate(R.layout.list_item_place_info_media))

        override fun onBindViewHolder(holder: MediaItemViewHolder, i: Int) {
            holder.bind(eventMedia.media)
        }

        inner class MediaItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Reads the entry at adapterPosition instead of the index given to onBindViewHolder.
             * Entries that are neither OfferSummary nor MediaPreview leave the view unchanged.
             */
            fun bind(eventMediaItems: List<FeedEntry>) = with(eventMediaItems[adapterPosition]) {
                if (this is OfferSummary) {
                    itemView.findViewById<SimpleDraweeView>(R.id.list_item_place_info_media_iv_image).setImageURI(name)
                    itemView.findViewById<ImageView>(R.id.list_item_place_info_media_iv_play).visibility = View.GONE
                    // The gallery gets only image entries, so the tapped index is found again
                    // within that filtered list. For [video, imageA, imageB], tapping imageB
                    // passes [imageA, imageB] and 1, and because indexOf uses equality, equal
                    // entries resolve to the first match.
                    val images = eventMediaItems.filterIsInstance<OfferSummary>()
                    itemView.onClick {
                        mediaDelegateCallback.onImageClick(images, images.indexOf(this@with))
                    }
                } else if (this is MediaPreview) {
                    itemView.findViewById<SimpleDraweeView>(R.id.list_item_place_info_media_iv_image).setImageURI("https://cdn.example/$thumbnailUrl")
                    // The play overlay is set explicitly on both branches, because recycled
                    // holders may have shown the other kind of entry.
                    itemView.findViewById<ImageView>(R.id.list_item_place_info_media_iv_play).visibility = View.VISIBLE
                    itemView.onClick {
                        mediaDelegateCallback.onVideoClick(this@with)
                    }
                }
            }
        }
    }

    interface MediaDelegateCallback {
        fun onVideoClick(media: MediaPreview)

        fun onImageClick(media: List<OfferSummary>, current: Int)
    }
}

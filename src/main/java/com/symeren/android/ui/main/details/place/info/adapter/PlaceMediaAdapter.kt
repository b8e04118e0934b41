/*
 * Shows a place's media as a horizontal strip of thumbnails inside one row of a delegate-driven
 * list. The outer delegate claims positions holding a MediaSection, inflates the row and connects
 * its inner RecyclerView to the single MediaAdapter it owns. Binding that row hands the section to
 * the inner adapter, which replaces its data and refreshes every item. Each inner item shows
 * either a photo or a video thumbnail with a play icon, and taps are reported to the MediaCallback
 * supplied by the owner.
 */
package com.symeren.android.ui.main.details.place.info.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.view.ViewGroup
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.feed.FeedSection
import com.symeren.android.model.feed.MediaPreview
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.ui.decoration.EndSpacingDecoration
import com.symeren.android.ui.main.details.place.info.adapter.icons.IconProvider
import com.symeren.android.ui.main.details.place.info.adapter.icons.MediaSection
import com.symeren.android.util.inflate
import kotlinx.android.synthetic.main.list_item_place_details_info_media.view.*
import kotlinx.android.synthetic.main.list_item_place_info_media.view.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick

class PlaceMediaAdapter(
		private val context: Context,
		val mediaDelegateCallback: MediaCallback) : AdapterDelegate<ArrayList<IconProvider>> {

	/**
	 * One inner adapter per delegate instance, shared by every row this delegate creates, so
	 * binding any media row changes what all of them show. It is set here and never reassigned in
	 * this class.
	 */
	private var mediaAdapter: MediaAdapter? = MediaAdapter()

	override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
		val view = parent.inflate(R.layout.list_item_place_details_info_media)

		return MediaHolder(view).apply {
			itemView.item_place_info_rv_media.adapter = mediaAdapter
			// Horizontal and not reversed, so thumbnails run from the start edge.
			itemView.item_place_info_rv_media.layoutManager = LinearLayoutManager(
					itemView.item_place_info_rv_media.context,
					LinearLayoutManager.HORIZONTAL,
					false)

			// Change animations are turned off so the full refresh in setPlaceMedia redraws items
			// without a cross-fade; the cast relies on the default animator being a
			// SimpleItemAnimator.
			itemView.item_place_info_rv_media.setHasFixedSize(true)
			(itemView.item_place_info_rv_media.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

			// The end-padding dimension is resolved to pixels and passed to the decoration, with 0
			// as its second argument.
			val offsetPx = itemView.item_place_info_rv_media.dimen(
					R.dimen.place_info_horizontal_container_padding_end)

			val sectionDec = EndSpacingDecoration(offsetPx, 0)
			itemView.item_place_info_rv_media.addItemDecoration(sectionDec)
		}
	}

	override fun onBindViewHolder(
			list: ArrayList<IconProvider>,
			position: Int,
			holder: RecyclerView.ViewHolder,
			payloads: List<Any>) {

		val viewHolder = holder as MediaHolder
		viewHolder.bind(position, list)
	}

	override fun isForViewType(list: ArrayList<IconProvider>, position: Int): Boolean {
		// The casts in MediaHolder.bind depend on this check having selected this delegate for the
		// same position.
		return list[position] is MediaSection
	}

	inner class MediaHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		fun bind(position: Int, items: ArrayList<IconProvider>) {
			// In the elvis below, the log runs only when mediaAdapter is null, because
			// setPlaceMedia returns Unit, not null.
			val item = items[position] as MediaSection

			/**
			 * Set information about place media to adapter.
			 * See [setPlaceMedia] for more details.
			 */
			mediaAdapter?.setPlaceMedia(item) ?: Logger.log("Media adapter is null")
		}
	}

	inner class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

		/**
		 * Starts empty, so the strip shows no items until a section is set.
		 */
		private var placeMedia = MediaSection()

		override fun getItemCount(): Int {
			return placeMedia.media.size
		}

		override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
			return createMediaItemHolder(group, i)
		}

		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
			val viewHolder = holder as MediaItemHolder
			// The cast holds because createMediaItemHolder is the only holder factory this adapter
			// uses.
			bindMediaItem(viewHolder, position)
		}

		/**
		 * Sets information about place media.
		 */
		fun setPlaceMedia(placeMedia: MediaSection) {
			this.placeMedia = placeMedia
			// Full refresh with no item diff: every visible thumbnail rebinds and its click
			// listener is replaced.
			notifyDataSetChanged()
		}

		/**
		 * Attach place media items to item holder.
		 */
		fun bindMediaItem(holder: MediaItemHolder, position: Int) {
			// The whole list is passed and position is ignored; the holder picks its own entry by
			// adapterPosition.
			holder.bindMedia(placeMedia.media)
		}

		/**
		 * Create place media item holder via [R.layout.list_item_place_info_media] layout.
		 */
		fun createMediaItemHolder(parent: ViewGroup, position: Int): MediaItemHolder {
			val view = parent.inflate(R.layout.list_item_place_info_media)
			return MediaItemHolder(view)
		}

		inner class MediaItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

			/**
			 * Bind place media feed information to item holder.
			 */
			fun bindMedia(placeMediaItems: List<FeedSection>) {
				// current position of this holder
				val position = adapterPosition

				// Entries that are neither OfferSummary nor MediaPreview match no branch, so a
				// recycled view keeps whatever it last showed.
				when (val feedItem = placeMediaItems[position]) {
					is OfferSummary -> {
						itemView.list_item_place_info_media_iv_image.setImageURI(feedItem.name)
						// Visibility is set in both branches because a recycled holder may have
						// shown the other kind before.
						itemView.list_item_place_info_media_iv_play.visibility = View.GONE

						// Only photos, in list order, so the reported index counts photos and
						// skips videos. For [video, photo A, photo B], tapping B passes a
						// two-photo list and index 1. indexOf returns the first equal entry, so
						// equal duplicates report the earlier index.
						val media =
								placeMediaItems.filterIsInstance<OfferSummary>()

						itemView.onClick {
							mediaDelegateCallback.onPhotoClick(media, media.indexOf(feedItem))
						}
					}
					is MediaPreview -> {
						// The thumbnail path is appended to a fixed host prefix to form the image
						// URI.
						itemView.list_item_place_info_media_iv_image.setImageURI("https://cdn.example/${feedItem.thumbnailUrl}")
						itemView.list_item_place_info_media_iv_play.visibility = View.VISIBLE

						itemView.onClick {
							// Videos pass only their video path, with no list or index.
							mediaDelegateCallback.onVideoClick(feedItem.videoUrl)
						}
					}
				}
			}
		}
	}

	/**
	 * This interface describes contract between [PlaceMediaAdapter] and its owner for handle
	 * events from media view.
	 */
	interface MediaCallback {
		fun onVideoClick(videoPath: String)
		/**
		 * clickPhotoPosition indexes allPhotos, not the mixed media list.
		 */
		fun onPhotoClick(allPhotos: List<OfferSummary>, clickPhotoPosition: Int)
	}

}

/*
 * Renders each Section row whose resource type is ALBUM as a title above a horizontal, snapping
 * list of albums. Every bind builds a fresh AlbumAdapter with the shared callbacks, formats and
 * calendar, registers it in albumsAdapters and gives it the section's resources. Later lookups by
 * id, and updates to albums, photos and photo counts, never touch the outer list. They are sent to
 * the registered inner adapters, which are the only place this delegate keeps album data.
 */
package com.symeren.android.ui.main.discover.adapter.album_section

import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.base.Section
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.discover.adapter.events_section.HorizontalAspectLayoutManager
import com.symeren.android.ui.main.feed.adapter.FeedAdapterListener
import com.symeren.android.ui.widget.PhotosLayout
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat
import java.util.Calendar

class AlbumSectionAdapter(
    private val requestListener: ActionInteractor.RequestListener,
    private val photosLayoutCallback: PhotosLayout.PhotosCallback,
    private val albumDelegateCallback: FeedAdapterListener,
    private val dateFormat: SimpleDateFormat,
    private val timeFormat: SimpleDateFormat,
    private val calendar: Calendar
) : AdapterDelegate<ArrayList<ModelMarker>> {
    // One inner adapter per bound album section.
    private val albumsAdapters: LinkedHashSet<AlbumAdapter> =
        linkedSetOf()

    /**
     * The holder keeps no state of its own; all setup happens in bind, so a recycled holder is
     * fully reconfigured each time.
     */
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.list_item_discovery_albums_section)
        return AlbumSectionViewHolder(view)
    }

    fun getAlbum(resourceId: Int): FeedResource? {
        // map asks every adapter before the first non-null result is taken. Reversed insertion order
        // makes the latest-created adapter win when several hold the id.
        return albumsAdapters.reversed().map { it.findAlbumById(resourceId) }.firstOrNull { it != null }
    }

    /**
     * Sent to every registered adapter, with no check of which one holds the id.
     */
    fun notifyItemChange(topicId: Int, changeType: ChangeType) {
        albumsAdapters.forEach { it.updatePhotoCount(topicId, changeType) }
    }

    fun updateAlbum(album: FeedResource) {
        albumsAdapters.forEach { it.updateAlbum(album) }
    }

    fun updatePhoto(photo: OfferSummary) {
        albumsAdapters.forEach { it.updatePhoto(photo) }
    }

    private class AlbumSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(albumSection: Section, adapter: AlbumAdapter) {
            itemView.findViewById<TextView>(R.id.albumsSectionTitleTV).text = albumSection.title

            // The spacing dimension is truncated to whole pixels by toInt before it reaches the
            // layout manager.
            val decoration =
                itemView.resources.getDimension(R.dimen.discover_spacing).toInt()


            itemView.findViewById<RecyclerView>(R.id.albumsSectionList).apply {
                this.adapter = adapter
                setHasFixedSize(true)
                (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

                // The layout manager is built with the application context and replaced on every
                // bind.
                val context = this.context.applicationContext
                layoutManager =
                    HorizontalAspectLayoutManager(context, decoration, 0.85f)

                // attachToRecyclerView installs an OnFlingListener and throws if one is already
                // set, so a recycled holder that was bound before skips a second attach.
                if (onFlingListener == null) {
                    val snapHelper = LinearSnapHelper()
                    snapHelper.attachToRecyclerView(this)
                }
            }
            // The data is given only after the adapter is attached to the list.
            adapter.setAlbums(albumSection.resources)
        }
    }

    override fun onBindViewHolder(
        items: ArrayList<ModelMarker>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        val adapter =
            AlbumAdapter(
                requestListener,
                photosLayoutCallback,
                albumDelegateCallback,
                dateFormat,
                timeFormat,
                calendar
            )

        // Every bind creates a new AlbumAdapter and adds it here in place of the one the holder's list
        // held, so lookups and broadcast updates reach the adapters of bound sections.
        (holder.itemView.findViewById<RecyclerView>(R.id.albumsSectionList).adapter as? AlbumAdapter)
            ?.let { albumsAdapters.remove(it) }
        // Insertion order is kept, and getAlbum relies on it when it reverses the set.
        albumsAdapters.add(adapter)
        (holder as AlbumSectionViewHolder).bind(items[position] as Section, adapter)
    }

    /**
     * A non-Section row gives null, which never equals ALBUM, so such a row yields false rather
     * than throwing.
     */
    override fun isForViewType(
        list: ArrayList<ModelMarker>,
        position: Int
    ): Boolean = ((list[position] as? Section)?.resourceType == ResourceType.ALBUM)
}

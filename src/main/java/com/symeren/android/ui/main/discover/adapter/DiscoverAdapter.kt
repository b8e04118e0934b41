/*
 * Shows a vertical list of mixed discover rows, mostly sections, by handing the view type, holder
 * creation and binding for each position to an AdapterDelegatesManager that holds one ads delegate
 * and five section delegates. The same date format, time format and calendar are passed into the
 * events, album and news sections. Lookups and edits of single resources by id do not search the
 * top-level list. They are routed, by resource type or by runtime class, to the section delegate
 * that owns that kind of resource. Only setItems and removeItem change the top-level list and
 * notify this adapter directly.
 */
package com.symeren.android.ui.main.discover.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.base.Section
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.FeedCounters
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.place.Business
import com.symeren.android.ui.main.discover.adapter.album_section.AlbumSectionAdapter
import com.symeren.android.ui.main.discover.adapter.events_section.EventsSectionDelegate
import com.symeren.android.ui.main.discover.adapter.news_section.NewsSectionAdapterDelegate
import com.symeren.android.ui.main.discover.adapter.offers_section.OffersSectionAdapterDelegate
import com.symeren.android.ui.main.discover.adapter.places_section.PlacesSectionAdapter
import com.symeren.android.ui.main.explore.places.adapter.PlaceCallback
import com.symeren.android.ui.main.feed.adapter.FeedAdapterActionListener
import com.symeren.android.ui.main.feed.adapter.FeedAdapterCallback
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.ui.main.feed.adapter.FeedAdapterListener
import com.symeren.android.ui.widget.PhotosLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Each callback goes to one delegate, except interactorListener, which the events, album and news
 * sections all receive; frequentInteractorListener goes only to the places section.
 */
class DiscoverAdapter(
    resourceClickListener: ResourceClickListener,
    eventDelegateCallback: FeedAdapterCallback,
    photosLayoutCallback: PhotosLayout.PhotosCallback,
    albumDelegateCallback: FeedAdapterListener,
    interactorListener: ActionInteractor.RequestListener,
    placesAdapterCallback: PlaceCallback,
    frequentInteractorListener: ActionInteractor.RequestListener,
    offerDelegateCallback: FeedAdapterFullCallback,
    newsDelegateCallback: FeedAdapterActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Top-level rows in display order; every position the delegate manager receives is an index
     * into this list.
     */
    private val items: ArrayList<ModelMarker> = arrayListOf()
    private val delegateManager: AdapterDelegatesManager<ArrayList<ModelMarker>> =
        AdapterDelegatesManager()
    /**
     * Single instances shared by several sections; SimpleDateFormat and Calendar are mutable, so
     * any state one section sets on them is seen by the others on their next use.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val calendar: Calendar = Calendar.getInstance()
    private val eventsSection: EventsSectionDelegate = EventsSectionDelegate(
        eventDelegateCallback, interactorListener, timeFormat, calendar
    )

    private val albumSection =
        AlbumSectionAdapter(
            interactorListener,
            photosLayoutCallback,
            albumDelegateCallback,
            dateFormat,
            timeFormat,
            calendar
        )

    private val placesSection: PlacesSectionAdapter =
        PlacesSectionAdapter(
            placesAdapterCallback,
            frequentInteractorListener
        )


    private val offersSection: OffersSectionAdapterDelegate =
        OffersSectionAdapterDelegate(offerDelegateCallback)

    private val newsSection: NewsSectionAdapterDelegate =
        NewsSectionAdapterDelegate(
            newsDelegateCallback,
            interactorListener,
            dateFormat,
            timeFormat
        )


    init {

        // The registered delegates are the only ones the manager can pick for a position; the
        // album delegate, for example, claims only Section rows whose type is ALBUM.
        delegateManager
            .addDelegate(AdsBlockDelegate(resourceClickListener))
            .addDelegate(eventsSection)
            .addDelegate(albumSection)
            .addDelegate(placesSection)
            .addDelegate(offersSection)
            .addDelegate(newsSection)

    }

    // Finds the section of the given type that holds the item.
    private fun findDiscoverSection(resourceType: ResourceType, discoverItem: ModelMarker): Section? =
        items.firstOrNull {
            // contains compares by equals, so a section matches when it holds an equal item; when
            // several sections qualify, the first in list order is returned.
            it is Section && it.resourceType == resourceType && it.resources.contains(discoverItem)
        } as? Section

    /**
     * These lookups ask the section delegates rather than items, so a resource is found only while
     * its delegate currently holds it.
     */
    private fun getEventItem(id: Int): FeedEvent? =
        eventsSection.findEvent(id)

    private fun getAlbumItem(id: Int): FeedResource? =
        albumSection.getAlbum(id)

    private fun getPlaceItem(id: Int): Business? =
        placesSection.findPlaceById(id)

    private fun getOfferItem(id: Int): Offer? =
        offersSection.getOffer(id)

    private fun getNewsItem(id: Int): FeedNews? =
        newsSection.getNews(id)

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int = delegateManager.getItemViewType(items, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegateManager.onCreateViewHolder(parent, viewType)
    }

    fun findItem(resourceId: Int, resourceType: ResourceType?): ModelMarker? {
        // A null type returns null at once through the elvis return; PLACE is searched here, but
        // changeItem and updateLike have no PLACE branch.
        return when (resourceType ?: return null) {
            ResourceType.EVENT -> getEventItem(resourceId)
            ResourceType.ALBUM -> getAlbumItem(resourceId)
            ResourceType.PLACE -> getPlaceItem(resourceId)
            ResourceType.OFFER -> getOfferItem(resourceId)
            ResourceType.NEWS -> getNewsItem(resourceId)
            else -> null
        }
    }

    /**
     * Passed straight to the album delegate, which forwards it to every album adapter it has
     * registered.
     */
    fun changeAlbumItem(resourceId: Int, changeType: ChangeType) {
        albumSection.notifyItemChange(resourceId, changeType)
    }

    fun changeItem(resourceId: Int, resourceType: ResourceType, changeType: ChangeType) {

        val item: ModelMarker? = when (resourceType) {
            ResourceType.EVENT -> getEventItem(resourceId)
            ResourceType.OFFER -> getOfferItem(resourceId)
            ResourceType.ALBUM -> getAlbumItem(resourceId)
            ResourceType.NEWS -> getNewsItem(resourceId)
            else -> null
        }
        // Only items implementing FeedCounters are changed; a failed lookup, or a type without a
        // branch such as PLACE, does nothing.
        if (item is FeedCounters) {
            with(item) {
                // ADDED raises likeCount by one and every other change type lowers it, so a count
                // of 4 becomes 5 on ADDED and 3 otherwise.
                likeCount += if (changeType == ChangeType.ADDED) 1 else -1
            }

            // updateItem routes the mutated object by its runtime class to the section that owns
            // it.
            updateItem(item)
        }
    }

    fun setTicketButtonStatus(resourceId: Int, ticketButtonStatus: TicketButtonStatus) {
        eventsSection.updateTicketStatus(resourceId, ticketButtonStatus)
    }

    fun setPlaceSaved(resourceId: Int, saved: Boolean) {
        placesSection.setFollowedAt(resourceId, saved)
    }

    fun updateLike(resourceId: Int, redrawData: Boolean, like: Boolean, resourceType: ResourceType?) {
        val item: ModelMarker? = when (resourceType) {
            ResourceType.ALBUM -> getAlbumItem(resourceId)
            ResourceType.EVENT -> getEventItem(resourceId)
            ResourceType.OFFER -> getOfferItem(resourceId)
            ResourceType.NEWS -> getNewsItem(resourceId)
            else -> null
        }
        // Same guard as in changeItem: nothing happens unless the lookup yields FeedCounters, and
        // a null resourceType falls to else.
        if (item is FeedCounters) {
            with(item) {
                // The liked and followed flags both take the same value.
                setLiked(like)
                setFollowed(like)
                // commentCount moves only when redrawData is false, by +1 when like is true and -1
                // when it is false, so 2 becomes 3 or 1.
                if (!redrawData) {
                    commentCount += if (like) 1 else -1
                }
            }

            updateItem(item)

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(items, position, holder)
    }

    fun updateItem(discoverItem: ModelMarker) {
        // The first matching branch wins; any other ModelMarker, a Section included, is ignored
        // without error.
        when (discoverItem) {
            is FeedEvent -> eventsSection.updateEvent(discoverItem)
            is Offer -> offersSection.updateOffer(discoverItem)
            is FeedResource -> albumSection.updateAlbum(discoverItem)
            is Business -> placesSection.updatePlace(discoverItem)
            is FeedNews -> newsSection.updateNews(discoverItem)
        }
    }

    fun updatePhoto(photo: OfferSummary) {
        albumSection.updatePhoto(photo)
    }

    /**
     * The elements are copied into items, so later adds or removals on dataList itself are not
     * seen; the whole list is then redrawn.
     */
    fun setItems(dataList: List<ModelMarker>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    // Removes the item from its section and drops the section once it is empty.
    fun removeItem(resourceId: Int, resourceType: ResourceType?) {
        val item = findItem(resourceId, resourceType)
        if (item != null) {
            // The non-null assertion holds because findItem returns null for a null type.
            val discoverSection = findDiscoverSection(resourceType!!, item)
            // remove returns true only if an equal item was in the section; a section that is not
            // found gives null here and skips the block.
            if (discoverSection?.resources?.remove(item) == true) {
                // The index is read before the section leaves items, so it is still the row's
                // position; a section at index 2 that loses its last resource is removed and row 2
                // is reported.
                val findSectionPosition = items.indexOf(discoverSection)
                if (discoverSection.resources.size == 0) {
                    items.remove(discoverSection)
                    notifyItemRemoved(findSectionPosition)
                } else notifyItemChanged(findSectionPosition)
            }
        }
    }

    /**
     * Forwarded to the places delegate's setSelectedAt with the flag unchanged.
     */
    fun setPlaceLiked(placeId: Int, isFollowed: Boolean) {
        placesSection.setSelectedAt(placeId, isFollowed)
    }

    fun setPlaceVisited(placeId: Int, isFollowed: Boolean) {
        placesSection.setPendingAt(placeId, isFollowed)
    }

    /**
     * Implemented by the caller and handed only to AdsBlockDelegate.
     */
    interface ResourceClickListener {
        fun onResourceClick(resourceId: Int, resourceType: ResourceType)
    }
}

/*
 * Backs a RecyclerView feed with one list of FeedItem models and hands view-type choice, holder
 * creation and binding to an AdapterDelegatesManager that holds four delegates built in the
 * constructor. The adapter's other public methods edit items already shown. Each one filters items
 * down to one model class, matches getRating() against an id, changes that model in place and then
 * redraws its position with a notify call. Items only enter through setFeedList and
 * appendFeedList. They only leave through setFeedList's clear or removeItemByType. The two date
 * formatters are created once and shared by every delegate.
 */
package com.symeren.android.ui.main.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.symeren.android.cache.AdapterDelegatesManager
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.FeedCounters
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.ui.widget.PhotosLayout
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Each callback argument goes to exactly one delegate, while context and interactorRequestListener
 * are given to all four.
 */
class FeedAdapter(
    context: Context,
    photosLayoutCallback: PhotosLayout.PhotosCallback,
    albumDelegateCallback: FeedAdapterListener,
    eventDelegateCallback: FeedAdapterCallback,
    offerDelegateCallback: FeedAdapterFullCallback,
    newsDelegateCallback: FeedAdapterActionListener,
    interactorRequestListener: RequestListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The delegate manager receives this same instance on every type, bind call, so delegates
     * resolve positions against the adapter's current contents.
     */
    private val items: ArrayList<FeedItem> = ArrayList()
    private val delegateManager: AdapterDelegatesManager<ArrayList<FeedItem>> = AdapterDelegatesManager()
    /**
     * Locale.getDefault() is read once, when the adapter is built, so a later locale change does
     * not reach these formatters.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    init {
        // The chained calls compile because addDelegate returns an object that has addDelegate,
        // which lets all four registrations run in one expression.
        this.delegateManager.addDelegate(
            AlbumDelegate(
                context,
                photosLayoutCallback,
                albumDelegateCallback,
                interactorRequestListener,
                dateFormat,
                timeFormat
            )
        ).addDelegate(
            FeedEventAdapter(
                context,
                eventDelegateCallback,
                interactorRequestListener,
                dateFormat,
                timeFormat
            )
        ).addDelegate(
            FeedOfferAdapter(
                context,
                offerDelegateCallback,
                interactorRequestListener,
                dateFormat,
                timeFormat
            )
        ).addDelegate(
            NewsAdapterDelegate(
                context,
                newsDelegateCallback,
                interactorRequestListener,
                dateFormat,
                timeFormat
            )
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return delegateManager.getItemViewType(items, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return delegateManager.onCreateViewHolder(parent, viewType)
    }

    /**
     * Returns the first item of the class selected by type whose getRating() equals id, typed as
     * FeedCounters so callers can work on its counters without knowing the model class. A null
     * type, any other ResourceType or no match gives null.
     */
    fun findFeedItem(id: Int, type: ResourceType?): FeedCounters? {
        if (type == null) {
            return null
        }
        return when (type) {
            ResourceType.ALBUM -> items.filterIsInstance<FeedResource>()
                .find { it.getRating() == id }
            ResourceType.EVENT -> items.filterIsInstance<FeedEvent>()
                .find { it.getRating() == id }
            ResourceType.OFFER -> items.filterIsInstance<Offer>()
                .find { it.getRating() == id }
            ResourceType.NEWS -> items.filterIsInstance<FeedNews>()
                .find { it.getRating() == id }
            else -> null
        }
    }

    /**
     * Looks for the photo across every album at once, because the caller supplies only a photo id
     * and no album id.
     */
    fun updatePhotoCount(id: Int, changeType: ChangeType) {
        val feedResources: List<FeedResource> =
            items.filterIsInstance<FeedResource>()

        if (feedResources.isEmpty()) {
            return
        }

        // summaryList holds the same element references as each album's photos list, so changing
        // an element found here changes the album's own photo.
        val summaryList: MutableList<OfferSummary> =
            ArrayList()

        for (feedResource in feedResources) {
            summaryList.addAll(feedResource.photos)
        }

        val it: Iterator<OfferSummary> =
            summaryList.iterator()
        var obj: OfferSummary? = null
        while (true) {
            if (!it.hasNext()) {
                break
            }
            val next: OfferSummary = it.next()
            // The first match wins, so if one photo id appears in two albums only the earlier
            // album's copy is counted.
            if (next.id == id) {
                obj = next
                break
            }
        }
        if (obj != null) {
            // For example, a likesCount of 3 becomes 4 on ADDED and 2 on any other ChangeType.
            if (changeType == ChangeType.ADDED) {
                obj.likesCount = obj.likesCount + 1
            } else {
                obj.likesCount = obj.likesCount - 1
            }
        }
    }

    /**
     * Finds the item the same way as findFeedItem, but resourceType is non-null here, so only an
     * unlisted enum value or a missing id leaves nothing to change.
     */
    fun updateResourceCount(id: Int, resourceType: ResourceType, changeType: ChangeType) {
        val feedItem = when (resourceType) {
            ResourceType.EVENT -> items.filterIsInstance<FeedEvent>()
                .find { it.getRating() == id }

            ResourceType.OFFER -> items.filterIsInstance<Offer>()
                .find { it.getRating() == id }

            ResourceType.ALBUM -> items.filterIsInstance<FeedResource>()
                .find { it.getRating() == id }

            ResourceType.NEWS -> items.filterIsInstance<FeedNews>()
                .find { it.getRating() == id }

            else -> {
                null
            }
        }

        if (feedItem != null) {
            // The models keep the comment count under getLikeCount/setLikeCount and the like count
            // under getCommentCount/setCommentCount.
            if (changeType == ChangeType.ADDED) {
                feedItem.setLikeCount(feedItem.getLikeCount() + 1)
            } else {
                feedItem.setLikeCount(feedItem.getLikeCount() - 1)
            }
            // feedItem was taken from items, so indexOf returns its real position and only that
            // row is rebound.
            notifyItemChanged(items.indexOf(feedItem))
        }
    }

    fun removeItemByType(id: Int, type: String) {
        // Turns the string into an enum by comparing names case-insensitively, so "album" and
        // "ALBUM" both select ResourceType.ALBUM. An unknown string yields null and falls to the
        // else branch, which removes nothing.
        val resourceType = ResourceType.values().find { it.name.equals(type, ignoreCase = true) }
        val feedItem = when (resourceType) {
            ResourceType.ALBUM -> items.filterIsInstance<FeedResource>()
                .find { it.getRating() == id }
            ResourceType.EVENT -> items.filterIsInstance<FeedEvent>()
                .find { it.getRating() == id }
            ResourceType.OFFER -> items.filterIsInstance<Offer>()
                .find { it.getRating() == id }
            ResourceType.NEWS -> items.filterIsInstance<FeedNews>()
                .find { it.getRating() == id }
            else -> null
        }
        if (feedItem != null) {
            // The index is read before the removal because afterwards indexOf would no longer find
            // the item, and notifyItemRemoved needs the old position.
            val index = items.indexOf(feedItem)
            items.remove(feedItem)
            notifyItemRemoved(index)
        }
    }

    /**
     * Only FeedEvent models carry a ticket button, so the search is limited to that class.
     */
    fun updateTicketStatus(id: Int, ticketButtonStatus: TicketButtonStatus) {
        val feedEvent: FeedEvent? = items.filterIsInstance<FeedEvent>()
            .find { it.getRating() == id }
        if (feedEvent != null) {
            feedEvent.ticketButtonStatus = ticketButtonStatus
            notifyItemChanged(items.indexOf(feedEvent))
        }
    }

    // The counter is left untouched when skipCountUpdate is set.
    fun updateLikeState(id: Int, skipCountUpdate: Boolean, liked: Boolean, type: ResourceType?) {
        // A null type reaches the else branch, so the call does nothing.
        val feedItem = when (type) {
            ResourceType.ALBUM -> items.filterIsInstance<FeedResource>()
                .find { it.getRating() == id }

            ResourceType.EVENT -> items.filterIsInstance<FeedEvent>()
                .find { it.getRating() == id }

            ResourceType.OFFER -> items.filterIsInstance<Offer>()
                .find { it.getRating() == id }

            ResourceType.NEWS -> items.filterIsInstance<FeedNews>()
                .find { it.getRating() == id }

            else -> null
        }
        if (feedItem != null) {
            feedItem.setLiked(liked)
            // The followed flag is overwritten with the same value as liked on every call.
            feedItem.setFollowed(liked)
            if (!skipCountUpdate) {
                if (liked) {
                    feedItem.setCommentCount(feedItem.getCommentCount() + 1)
                } else {
                    // Un-liking subtracts one, for example 5 becomes 4.
                    feedItem.setCommentCount(feedItem.getCommentCount() - 1)
                }
            }
            notifyItemChanged(items.indexOf(feedItem))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegateManager.onBindViewHolder(items, position, holder)
    }

    fun updateFeedItem(feedItem: FeedItem) {
        // Each branch below looks up the adapter's existing copy by the incoming item's id and
        // copies selected fields onto it, instead of swapping the object inside items.
        var indexOf = 0
        if (feedItem is FeedEvent) {
            val id: Int = feedItem.itemId
            val feedEvent: FeedEvent = items.filterIsInstance<FeedEvent>()
                .find { it.getRating() == id }
                ?: return
            feedEvent.name = feedItem.name
            feedEvent.likeCountRaw = feedItem.likeTotal
            feedEvent.dislikedFlag = feedItem.isDisliked
            feedEvent.likedFlag = feedEvent.isDisliked
            feedEvent.ticketButtonStatus = feedItem.ticketButtonStatus
            feedEvent.viewCountRaw = feedItem.viewCountRaw
            indexOf = items.indexOf(feedEvent)
        } else if (feedItem is Offer) {
            // Offers take their id from rawId, while the other three model classes use itemId.
            val id2: Int = feedItem.rawId
            val offer: Offer =
                items.filterIsInstance<Offer>().find { it.getRating() == id2 } ?: return
            offer.name = feedItem.name
            offer.likesCountRaw = feedItem.likesTotal
            offer.likedState = feedItem.isLiked
            offer.isLocalLiked = offer.isLiked
            offer.hash = feedItem.hash
            offer.commentsCountRaw = feedItem.commentsTotal
            indexOf = items.indexOf(offer)
        } else if (feedItem is FeedResource) {
            // id3 is nullable and is compared with ==, so a null id can only match a null
            // getRating().
            val id3: Int? = feedItem.itemId
            val feedResource: FeedResource =
                items.filterIsInstance<FeedResource>().find { it.getRating() == id3 } ?: return
            feedResource.caption = feedItem.caption
            feedResource.likeTotal = feedItem.likeTotal
            feedResource.likedState = feedItem.isLiked
            feedResource.selectedState = feedResource.isLiked
            feedResource.positionValue = feedItem.positionValue
            indexOf = items.indexOf(feedResource)
        } else if (feedItem is FeedNews) {
            val id4: Int = feedItem.itemId
            val feedNews: FeedNews =
                items.filterIsInstance<FeedNews>().find { it.getRating() == id4 } ?: return
            feedNews.name = feedItem.name
            feedNews.likeCountRaw = feedItem.likeCountValue
            feedNews.dislikedFlag = feedItem.isDisliked
            feedNews.likedFlag = feedNews.isDisliked
            feedNews.viewCountRaw = feedItem.viewCountRaw
            indexOf = items.indexOf(feedNews)
        }
        // indexOf holds the position found by whichever branch ran.
        notifyItemChanged(indexOf)
    }

    /**
     * Uses the same album-wide photo search as updatePhotoCount and matches on photo.id.
     */
    fun updatePhoto(photo: OfferSummary) {
        val feedResources: List<FeedResource> =
            items.filterIsInstance<FeedResource>()

        if (feedResources.isEmpty()) {
            return
        }

        val summaryList: MutableList<OfferSummary> =
            ArrayList()

        for (feedResource in feedResources) {
            summaryList.addAll(feedResource.photos)
        }

        val it: Iterator<OfferSummary> =
            summaryList.iterator()
        var obj: OfferSummary? = null
        while (true) {
            if (!it.hasNext()) break
            val next: OfferSummary = it.next()
            if (next.id == photo.id) {
                obj = next
                break
            }
        }
        if (obj != null) {
            obj.isActive = photo.isActive
            // isLiked is set from obj.isActive after the line above has assigned it, so both
            // follow the incoming photo.
            obj.isLiked = obj.isActive
            // The comment count is copied from the incoming photo rather than adjusted by one.
            obj.commentsCount = photo.commentsCount
        }
    }

    fun setFeedList(feedList: ArrayList<FeedItem>) {
        // Clearing first makes the new list replace the old contents rather than extend them.
        items.clear()
        items.addAll(feedList)
        // A full refresh is used because both the old and new sizes may differ and nothing about
        // individual positions is tracked.
        notifyDataSetChanged()
    }

    fun appendFeedList(feedList: ArrayList<FeedItem>) {
        // oldSize is taken before addAll so that it marks where the new rows begin. For example,
        // 10 existing items plus 5 new ones report an insertion at 10 of 5 rows, covering
        // positions 10 to 14, and an empty feedList reports 0 rows.
        val oldSize: Int = items.size
        items.addAll(feedList)
        notifyItemRangeInserted(oldSize, feedList.size)
    }
}

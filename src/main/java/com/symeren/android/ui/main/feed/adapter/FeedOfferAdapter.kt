/*
 * Shows the Offer entries of a mixed feed list in a RecyclerView, as one delegate among several
 * that isForViewType picks between. onCreateViewHolder inflates the offer row, and
 * onBindViewHolder hands the item list to OfferViewHolder.bind, which fills the views from the
 * Offer and sets its click listeners. Clicks are passed to offerDelegateCallback. Like changes are
 * sent as CachedResourceRequest objects through interactorRequestListener by requestOffer.
 */
package com.symeren.android.ui.main.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.feed.FeedItem
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import java.text.SimpleDateFormat
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick

class FeedOfferAdapter(
        val context: Context,
        val offerDelegateCallback: FeedAdapterFullCallback,
        private val interactorRequestListener: ActionInteractor.RequestListener,
        private val dateFormat: SimpleDateFormat,
        private val timeFormat: SimpleDateFormat) :
        AdapterDelegate<ArrayList<FeedItem>> {

    /**
     * This delegate claims only Offer instances, so the other FeedItem subtypes go to other
     * delegates; position must be a valid index into items.
     */
    override fun isForViewType(items: ArrayList<FeedItem>, position: Int): Boolean =
            items[position] is Offer

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return OfferViewHolder(parent.inflate(R.layout.list_item_feed_offer))
    }

    override fun onBindViewHolder(items: ArrayList<FeedItem>, position: Int,
                                  holder: RecyclerView.ViewHolder, payloads: List<Any>) {

        // The cast holds only while this delegate is asked to bind holders it created for
        // positions isForViewType accepted; any other holder throws ClassCastException.
        val actionHolder = holder as OfferViewHolder

        actionHolder.bind(items, position)
    }

    private fun requestOffer(item: Offer) {

        // The request carries the id, both the server and the local like flag, the current time in
        // milliseconds, the item's requestType and OFFER, so the receiver can tell the pending
        // state from the stored one.
        interactorRequestListener.onRequest(CachedResourceRequest(
                item.rawId, item.isLiked, item.isLocalLiked,
                System.currentTimeMillis(),
                item.requestType,
                ResourceType.OFFER
        ))
    }

    /**
     * The holder is inner so that bind can reach context, offerDelegateCallback and requestOffer;
     * its views are looked up once here and reused on every later bind.
     */
    inner class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvPlaceName = itemView.findViewById<TypefaceTextView>(R.id.item_feed_offer_tv_place_name)
        private val tvEventName = itemView.findViewById<TypefaceTextView>(R.id.item_feed_offer_tv_event_name)
        private val ivCover = itemView.findViewById<SimpleDraweeView>(R.id.item_feed_offer_iv_cover)
        private val ivLogo = itemView.findViewById<SimpleDraweeView>(R.id.item_feed_offer_iv_logo)
        private val ivMore = itemView.findViewById<ImageView>(R.id.item_feed_offer_iv_more)
        private val tvDeal = itemView.findViewById<TypefaceTextView>(R.id.item_feed_offer_tv_deal)
        private val btnQrCode = itemView.findViewById<TypefaceButton>(R.id.item_feed_btn_get_tickets)
        private val llLike = itemView.findViewById<FrameLayout>(R.id.item_feed_offer_fl_like)
        private val tvLikes = itemView.findViewById<TypefaceTextView>(R.id.item_feed_offer_tv_like_value)
        private val rlPlace = itemView.findViewById<RelativeLayout>(R.id.item_feed_offer_rl_place)
        private val tvItemType = itemView.findViewById<TypefaceTextView>(R.id.item_feed_offer_tv_type)
        private val tvEventSchedule = itemView.findViewById<TypefaceTextView>(R.id.item_feed_offer_tv_event_schedule)
        private val llSchedule = itemView.findViewById<LinearLayout>(R.id.item_feed_offer_ll_schedule)
        private val tvTags = itemView.findViewById<TypefaceTextView>(R.id.item_feed_offer_tv_event_tags)
        private val tvEventType = itemView.findViewById<TypefaceTextView>(R.id.item_feed_offer_tv_event_type)
        private val flComments = itemView.findViewById<FrameLayout>(R.id.item_feed_offer_fl_comment)
        private val tvComments = itemView.findViewById<TypefaceTextView>(R.id.item_feed_offer_tv_comment_value)

        fun bind(items: ArrayList<FeedItem>, position: Int) {
            // This cast has the same precondition as in onBindViewHolder: the position must hold
            // an Offer.
            val item = items[position] as Offer

            tvPlaceName.text = item.place?.name
            tvEventName.text = item.name
            tvEventType.text = item.type

            ivCover.loadImage("https://cdn.example/" + item.coverUrl)
            // When place or logoUrl is null, setImageURI gets null instead of a prefixed string.
            ivLogo.setImageURI(item.place?.logoUrl?.let { "https://cdn.example/" + it })

            // The tag line is hidden when the list is empty, and ["Jazz", "Live"] shows "Jazz /
            // Live"; empty lists leave the old text in place, but it stays hidden.
            with(item.listOfTags) {
                tvTags.visibility = if (isEmpty()) View.GONE else View.VISIBLE
                if (isNotEmpty())
                    tvTags.text = joinToString(separator = " / ")
            }

            tvItemType.text = context.getString(item.feedType.labelResId)

            // An empty deal both hides the deal text and makes the schedule background
            // transparent; any deal text shows it over the gradient.
            val shouldHideDeal = item.deal.isEmpty()

            llSchedule.setBackgroundResource(if (shouldHideDeal)
                android.R.color.transparent
            else
                R.drawable.bg_btn_gradient_active)

            tvDeal.apply {
                visibility = if (shouldHideDeal) View.GONE else View.VISIBLE
                if (!shouldHideDeal) text = item.deal
            }

            (item.schedule).let {
                tvEventSchedule.text = it
            }

            // When the local like flag differs from the server flag, a change is still pending and
            // is re-sent; the count and icon are drawn on every bind. Equal flags mean nothing is
            // pending.
            tvLikes.text = item.formatLikesCount(context)
            tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(item.likeIconRes, 0, 0, 0)
            if (item.isLocalLiked != item.isLiked) {
                requestOffer(item)
            }

            // apply runs on the formatted string, so an empty count gets zero drawable padding and
            // leaves no gap beside the icon.
            tvComments.text = item.formatCommentsCount(context).apply {

                tvComments.compoundDrawablePadding =
                        if (isEmpty()) 0
                        else context.dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
            }

            // The listeners are set again on each bind, so a recycled holder acts on the item it
            // is showing now rather than on one it showed before.
            flComments.onClick {
                offerDelegateCallback.onResourceClick(item.rawId, ResourceType.OFFER)
            }

            rlPlace.onClick {
                // A missing place sends business key 0.
                offerDelegateCallback.onItemClick(item.place?.businessKey ?: 0)
            }

            ivMore.onClick {
                // The action type is the lower-case enum name, here "offer".
                offerDelegateCallback.onItemAction(item.rawId, ResourceType.OFFER.name.toLowerCase(), item.shareUrl)
            }

            // A tap sets the label, flips localLikedState, then redraws the icon, so likeIconRes
            // is read after the flip; the request is sent last with the updated flags.
            llLike.onClick {

                tvLikes.text = item.toggleLikeLabel(context)

                item.localLikedState = !item.isLocalLiked

                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(item.likeIconRes, 0, 0, 0)

                requestOffer(item)
            }

            itemView.onClick {
                offerDelegateCallback.onItemLongClick(item.rawId)
            }

            // An empty hash sends the button tap to onItemMenuClick with the id, and a non-empty
            // one sends it to onLinkClick with the hash and name; the button is disabled when the
            // offer is not open.
            val isDefaultQR = item.hash.isEmpty()
            val actionLabel = item.getActionLabel(context)

            btnQrCode.apply {
                isEnabled = item.isOpen
                text = actionLabel
                onClick {
                    if (isDefaultQR) offerDelegateCallback.onItemMenuClick(item.rawId)
                    else offerDelegateCallback.onLinkClick(item.hash, item.name)
                }
            }
        }
    }
}

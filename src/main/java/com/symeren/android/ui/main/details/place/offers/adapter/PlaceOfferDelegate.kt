/*
 * Renders the Offer items of a mixed NoticeMarker list as feed-style cards and turns taps on a
 * card into callback calls or like requests. isForViewType claims a position only when its item is
 * an Offer, onCreateViewHolder inflates the offer layout, and onBindViewHolder hands the list and
 * position to the holder's bind. bind fills every view from the Offer and its optional place, then
 * installs click listeners that capture that Offer. Like state lives on the Offer itself: a like
 * tap flips its local flag and sends a CachedResourceRequest through the interactor.
 */
package com.symeren.android.ui.main.details.place.offers.adapter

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
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.notices.NoticeMarker
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage

class PlaceOfferDelegate(val context: Context,
                         val callback: FeedAdapterFullCallback,
                         private val interactor: ActionInteractor.RequestListener)
    : AdapterDelegate<List<NoticeMarker>> {

    /**
     * position must be a valid index of list. Items that are not Offers, such as the header, are
     * left to other delegates.
     */
    override fun isForViewType(list: List<NoticeMarker>, position: Int): Boolean {
        return list[position] is Offer
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PlaceOfferViewHolder(
                parent.inflate(R.layout.list_item_feed_offer))
    }

    /**
     * payloads are ignored, so every bind, partial or not, redraws the whole card.
     */
    override fun onBindViewHolder(list: List<NoticeMarker>,
                                  position: Int,
                                  holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        (holder as PlaceOfferViewHolder).bind(list, position)
    }

    /**
     * Sends the offer's id, its server and local like flags, the current time in milliseconds, its
     * request type and ResourceType.OFFER. It is called from a like tap and from bind when the two
     * flags differ.
     */
    private fun sendOfferRequest(offer: Offer) {
        interactor.onRequest(CachedResourceRequest(offer.rawId, offer.isLiked,
                offer.isLocalLiked, System.currentTimeMillis(), offer.requestType, ResourceType.OFFER))
    }

    /**
     * Declared inner so its listeners can reach the delegate's context, callback and
     * sendOfferRequest.
     */
    inner class PlaceOfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvPlaceName: TypefaceTextView = itemView.findViewById(R.id.item_feed_offer_tv_place_name)
        private val tvEventName: TypefaceTextView = itemView.findViewById(R.id.item_feed_offer_tv_event_name)
        private val ivCover: SimpleDraweeView = itemView.findViewById(R.id.item_feed_offer_iv_cover)
        private val ivLogo: SimpleDraweeView = itemView.findViewById(R.id.item_feed_offer_iv_logo)
        private val ivMore: ImageView = itemView.findViewById(R.id.item_feed_offer_iv_more)
        private val tvDescription: TypefaceTextView = itemView.findViewById(R.id.item_feed_offer_tv_deal)
        private val btnQrCode: TypefaceButton = itemView.findViewById(R.id.item_feed_btn_get_tickets)
        private val flLike: FrameLayout = itemView.findViewById(R.id.item_feed_offer_fl_like)
        private val tvLikes: TypefaceTextView = itemView.findViewById(R.id.item_feed_offer_tv_like_value)
        private val rlPlace: RelativeLayout = itemView.findViewById(R.id.item_feed_offer_rl_place)
        private val tvItemType: TypefaceTextView = itemView.findViewById(R.id.item_feed_offer_tv_type)
        private val tvEventSchedule: TypefaceTextView = itemView.findViewById(R.id.item_feed_offer_tv_event_schedule)

        private val llSchedule: LinearLayout = itemView.findViewById(R.id.item_feed_offer_ll_schedule)

        private val tvTags: TypefaceTextView = itemView.findViewById(R.id.item_feed_offer_tv_event_tags)

        private val tvEventType: TypefaceTextView = itemView.findViewById(R.id.item_feed_offer_tv_event_type)
        private val flComments: FrameLayout = itemView.findViewById(R.id.item_feed_offer_fl_comment)
        private val tvComments: TypefaceTextView = itemView.findViewById(R.id.item_feed_offer_tv_comment_value)

        fun bind(list: List<NoticeMarker>, position: Int) {
            // The cast relies on isForViewType having routed only Offer positions to this holder.
            val offer = list[position] as Offer
            val place = offer.place
            // place may be null, and then a null name is set on the text view.
            tvPlaceName.text = place?.name
            tvEventName.text = offer.name
            tvEventType.text = offer.type
            ivCover.loadImage("https://media.example/${offer.coverUrl}")
            // When place or its logoUrl is null, null is passed instead of a built address.
            ivLogo.setImageURI(place?.logoUrl?.let { "https://media.example/$it" })

            // Tags are joined with " / ", so ["jazz", "live"] shows "jazz / live". An empty tag
            // list hides the view and leaves its old text unset.
            val hasTags = offer.listOfTags.isNotEmpty()
            tvTags.visibility = if (hasTags) View.VISIBLE else View.GONE
            if (hasTags) {
                tvTags.text = offer.listOfTags.joinToString(" / ")
            }

            tvItemType.text = context.getString(offer.feedType.labelResId)

            // An empty description hides the text and makes the schedule row's background
            // transparent. Otherwise the row gets the gradient background.
            val hasNoDescription = offer.description.isEmpty()
            llSchedule.setBackgroundResource(
                    if (hasNoDescription) android.R.color.transparent else R.drawable.bg_btn_gradient_active)
            tvDescription.visibility = if (hasNoDescription) View.GONE else View.VISIBLE
            if (!hasNoDescription) {
                tvDescription.text = offer.description
            }

            tvEventSchedule.text = offer.schedule

            // The count and icon are always drawn; when server and local like state differ the
            // local state is also sent again on this bind.
            if (offer.isLiked == offer.isLocalLiked) {
                tvLikes.text = offer.formatLikesCount(context)
                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(offer.likeIconRes, 0, 0, 0)
            } else {
                tvLikes.text = offer.formatLikesCount(context)
                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(offer.likeIconRes, 0, 0, 0)
                sendOfferRequest(offer)
            }

            val locCommentsCount = offer.formatCommentsCount(context)
            // An empty comment label drops the drawable padding to 0. Any other label uses the
            // dimension resource.
            tvComments.compoundDrawablePadding = if (locCommentsCount.isEmpty())
                0 else context.resources.getDimensionPixelSize(R.dimen.item_feed_tv_like_value_drawable_padding)
            tvComments.text = locCommentsCount

            // setOnClickListener replaces the previous listener, so a recycled holder only reacts
            // for the offer bound last.
            flComments.setOnClickListener {
                callback.onResourceClick(offer.rawId, ResourceType.OFFER)
            }

            rlPlace.setOnClickListener {
                // A missing place or businessKey is reported as 0.
                callback.onItemClick(offer.place?.businessKey ?: 0)
            }

            ivMore.setOnClickListener {
                // The type is sent as the lower-cased enum name.
                callback.onItemAction(offer.rawId, ResourceType.OFFER.name.toLowerCase(), offer.shareUrl)
            }

            flLike.setOnClickListener {
                // The label comes from toggleLikeLabel before localLikedState is assigned. The
                // icon and the request are read after the assignment.
                tvLikes.text = offer.toggleLikeLabel(context)
                offer.localLikedState = !offer.isLocalLiked
                tvLikes.setCompoundDrawablesRelativeWithIntrinsicBounds(offer.likeIconRes, 0, 0, 0)
                sendOfferRequest(offer)
            }

            itemView.setOnClickListener {
                // A plain tap on the card is reported through onItemLongClick with the offer's
                // rawId.
                callback.onItemLongClick(offer.rawId)
            }

            val hasNoHash = offer.hash.isEmpty()
            // Closed offers show text_closed with the button disabled. Open offers with an empty
            // hash show text_get_offer, and those with a hash show text_show_qr.
            val btnQrCodeLabel = if (!offer.isOpen) context.getString(R.string.text_closed)
            else if (hasNoHash) context.getString(R.string.text_get_offer) else context.getString(R.string.text_show_qr)

            btnQrCode.isEnabled = offer.isOpen
            btnQrCode.text = btnQrCodeLabel

            btnQrCode.setOnClickListener {
                // hasNoHash is captured at bind time. An empty hash opens the item menu; otherwise
                // the hash and name go to onLinkClick.
                if (hasNoHash) {
                    callback.onItemMenuClick(offer.rawId)
                } else {
                    callback.onLinkClick(offer.hash, offer.name)
                }
            }
        }

    }

}

/*
 * Renders Offer items of a RecyclerView list of EventMarker items and turns taps on them into
 * calls to FeedAdapterFullCallback. A bind fills the holder's views from the Offer and attaches
 * fresh click listeners that capture that Offer. A like tap changes the Offer in place:
 * likesCountRaw and isLocalLiked are updated, the icon is redrawn, and a CachedResourceRequest
 * goes to interactorListener. Each bind also sends that request again whenever the Offer's local
 * like state and isLiked differ.
 */
package com.symeren.android.ui.main.details.event.offer.adapter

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
import com.symeren.android.model.event.EventMarker
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.request.CachedResourceRequest
import com.symeren.android.model.request.RequestType
import com.symeren.android.ui.main.feed.adapter.FeedAdapterFullCallback
import com.symeren.android.ui.widget.typeface.TypefaceButton
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import org.jetbrains.anko.dimen
import org.jetbrains.anko.onClick

class OfferAdapter(val context: Context, val callback: FeedAdapterFullCallback,
                   private val interactorListener: ActionInteractor.RequestListener) : AdapterDelegate<List<EventMarker>> {

    /**
     * The request carries both isLiked and isLocalLiked, the current time and a type chosen from
     * isLiked, so it reflects whatever state the Offer holds at the moment of the call.
     */
    private fun sendLikeRequest(offer: Offer) {
        interactorListener.onRequest(CachedResourceRequest(offer.rawId, offer.isLiked, offer.isLocalLiked,
                System.currentTimeMillis(), requestTypeOf(offer), ResourceType.OFFER))
    }

    private fun requestTypeOf(offer: Offer): RequestType {
        // The type follows isLiked, not the local flag. With isLiked false the request is LIKE,
        // whatever isLocalLiked says.
        return if (offer.isLiked) RequestType.DISLIKE else RequestType.LIKE
    }

    private fun updateLikes(offer: Offer): String {
        // The new count is read from the local state before it is flipped, so the click handler
        // must call this first. For example, likesTotal 10 and isLocalLiked false give 11, and
        // with isLocalLiked true they give 9.
        offer.likesCountRaw = if (offer.isLocalLiked) offer.likesTotal - 1 else offer.likesTotal + 1
        return offer.formatLikesCount(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return OfferViewHolder(parent.inflate(R.layout.list_item_feed_offer))
    }

    override fun onBindViewHolder(dataSource: List<EventMarker>, position: Int, viewHolder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        (viewHolder as OfferViewHolder).bind(dataSource, position)
    }

    override fun isForViewType(dataSource: List<EventMarker>, position: Int): Boolean {
        return dataSource[position] is Offer
    }

    private fun likeIconResource(liked: Boolean): Int {
        return if (liked) R.drawable.ic_liked else R.drawable.ic_not_liked
    }

    /**
     * Declared inner so the listeners set in bind can use context, callback and the adapter's
     * private like helpers.
     */
    inner class OfferViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val placeNameView: TypefaceTextView = view.findViewById(R.id.item_feed_offer_tv_place_name)
        private val eventNameView: TypefaceTextView = view.findViewById(R.id.item_feed_offer_tv_event_name)
        private val coverImage: SimpleDraweeView = view.findViewById(R.id.item_feed_offer_iv_cover)
        private val logoImage: SimpleDraweeView = view.findViewById(R.id.item_feed_offer_iv_logo)
        private val moreImage: ImageView = view.findViewById(R.id.item_feed_offer_iv_more)
        private val descriptionView: TypefaceTextView = view.findViewById(R.id.item_feed_offer_tv_deal)
        private val qrCodeButton: TypefaceButton = view.findViewById(R.id.item_feed_btn_get_tickets)
        private val likeLayout: FrameLayout = view.findViewById(R.id.item_feed_offer_fl_like)
        private val likesView: TypefaceTextView = view.findViewById(R.id.item_feed_offer_tv_like_value)
        private val placeLayout: RelativeLayout = view.findViewById(R.id.item_feed_offer_rl_place)
        private val itemTypeView: TypefaceTextView = view.findViewById(R.id.item_feed_offer_tv_type)
        private val scheduleView: TypefaceTextView = view.findViewById(R.id.item_feed_offer_tv_event_schedule)
        private val scheduleLayout: LinearLayout = view.findViewById(R.id.item_feed_offer_ll_schedule)
        private val tagsView: TypefaceTextView = view.findViewById(R.id.item_feed_offer_tv_event_tags)
        private val eventTypeView: TypefaceTextView = view.findViewById(R.id.item_feed_offer_tv_event_type)
        private val commentsView: TypefaceTextView = view.findViewById(R.id.item_feed_offer_tv_comment_value)
        private val commentsLayout: FrameLayout = view.findViewById(R.id.item_feed_offer_fl_comment)

        fun bind(dataSource: List<EventMarker>, position: Int) {
            // This cast throws if the item is not an Offer, so it relies on isForViewType having
            // matched this position.
            val offer: Offer = dataSource[position] as Offer
            placeNameView.text = offer.place?.name
            eventNameView.text = offer.name
            eventTypeView.text = offer.type
            coverImage.loadImage("https://media.example/" + offer.coverUrl)
            logoImage.setImageURI(offer.place?.logoUrl?.let { "https://media.example/" + it })

            // With no tags the view is hidden and its text is left unchanged, so a recycled holder
            // may keep old text, but it stays out of sight.
            tagsView.visibility = if (offer.listOfTags.isNotEmpty()) View.VISIBLE else View.GONE
            if (offer.listOfTags.isNotEmpty())
                tagsView.text = offer.listOfTags.joinToString(" / ")

            itemTypeView.text = context.getString(offer.feedType.labelResId)
            val emptyDescription = offer.description.isEmpty()

            // The gradient background is used only when a description is shown, and an empty
            // description gives the schedule row a transparent one.
            scheduleLayout.setBackgroundResource(if (emptyDescription) android.R.color.transparent
                                                 else R.drawable.bg_btn_gradient_active)
            descriptionView.visibility = if (emptyDescription) View.GONE else View.VISIBLE
            if (!emptyDescription)
                descriptionView.text = offer.description

            scheduleView.text = offer.schedule

            // A local like state that differs from the server one is sent again
            if (offer.isLiked != offer.isLocalLiked) {
                // Because this check runs on every bind, scrolling the same row back into view
                // sends the request again while the two flags still differ.
                sendLikeRequest(offer)
            }
            likesView.text = offer.formatLikesCount(context)
            // The icon follows isLocalLiked, so an unsent like still shows as liked.
            likesView.setCompoundDrawablesRelativeWithIntrinsicBounds(likeIconResource(offer.isLocalLiked), 0, 0, 0)

            val commentValue = offer.formatCommentsCount(context)
            // Padding between the drawable and its text is applied only when there is a count to
            // show. An empty string gets zero padding.
            commentsView.compoundDrawablePadding = if (commentValue.isEmpty()) 0
                                                   else context.dimen(R.dimen.item_feed_tv_like_value_drawable_padding)
            commentsView.text = commentValue

            // Listeners are replaced on every bind, so a recycled holder always acts on the Offer
            // it currently shows.
            commentsLayout.onClick {
                callback.onResourceClick(offer.rawId, ResourceType.OFFER)
            }

            placeLayout.onClick {
                // A missing place or business key is reported as 0.
                callback.onItemClick(offer.place?.businessKey ?: 0)
            }

            moreImage.onClick {
                // The action type is the enum name in lower case, e.g. OFFER becomes "offer".
                callback.onItemAction(offer.rawId, ResourceType.OFFER.name.toLowerCase(), offer.shareUrl)
            }

            // Order matters here: updateLikes reads isLocalLiked before the flip, the icon reads
            // it after, and the request then carries the new local state.
            likeLayout.onClick {
                likesView.text = updateLikes(offer)
                offer.isLocalLiked = !offer.isLocalLiked
                likesView.setCompoundDrawablesRelativeWithIntrinsicBounds(likeIconResource(offer.isLocalLiked), 0, 0, 0)
                sendLikeRequest(offer)
            }

            // A plain tap anywhere on the row is reported through onItemLongClick with the offer's
            // rawId.
            itemView.onClick {
                callback.onItemLongClick(offer.rawId)
            }

            val isHashEmpty = offer.hash.isEmpty()
            // A closed offer shows the closed label whatever its hash. An open one with an empty
            // hash shows get offer, and otherwise show QR.
            val buttonTextId = when {
                !offer.isOpen -> R.string.text_closed
                isHashEmpty -> R.string.text_get_offer
                else -> R.string.text_show_qr
            }
            qrCodeButton.isEnabled = offer.isOpen
            qrCodeButton.text = context.getString(buttonTextId)
            qrCodeButton.onClick {
                // isHashEmpty is captured at bind time, so the tap either calls onItemMenuClick or
                // passes the hash and name to onLinkClick.
                if (isHashEmpty) callback.onItemMenuClick(offer.rawId)
                else callback.onLinkClick(offer.hash, offer.name)
            }
        }
    }
}

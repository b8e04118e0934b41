/*
 * Binds Place items into the recommended-places row layout and turns follow-button taps into
 * follow requests. isForViewType claims any position that holds a Place, and onCreateViewHolder
 * inflates the row. onBindViewHolder passes the item to PlaceViewHolder.bind, which fills in text
 * and images and then compares followed with following. Matching flags are drawn as the follow
 * state; differing flags cause sendFollowRequest. Each request goes to the ActionInteractor
 * listener with both flags and a timestamp.
 */
package com.symeren.android.ui.main.profile.following_places.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.place.Business as Place
import com.symeren.android.model.request.ResourceRequest
import com.symeren.android.ui.main.explore.places.adapter.PlaceCallback
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

class FollowingPlacesDelegate(val context: Context,
                              private val frequentInteractorListener: ActionInteractor.RequestListener,
                              val placesAdapterCallback: PlaceCallback) : AdapterDelegate<ArrayList<Any>> {
    override fun isForViewType(list: ArrayList<Any>, position: Int): Boolean {
        return list[position] is Place
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent
                .inflate(R.layout.list_item_recommended_places)

        return PlaceViewHolder(view)
    }

    /**
     * payloads are ignored, so every bind redraws the whole row. The cast expects holders made by
     * this delegate's onCreateViewHolder.
     */
    override fun onBindViewHolder(list: ArrayList<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as PlaceViewHolder).bind(list, position)
    }

    /**
     * Declared inner so it can use the delegate's context, placesAdapterCallback and
     * sendFollowRequest.
     */
    inner class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val placeImage: SimpleDraweeView = itemView.findViewById(R.id.item_recommended_places_iv_place)
        private val logoImage: SimpleDraweeView = itemView.findViewById(R.id.item_recommended_places_iv_logo)
        private val titleText: TextView = itemView.findViewById(R.id.item_recommended_places_tv_title)
        private val ratingText: TextView = itemView.findViewById(R.id.item_recommended_places_tv_rating_value)
        private val priceText: TextView = itemView.findViewById(R.id.item_recommended_places_tv_price)
        private val followButton: FrameLayout = itemView.findViewById(R.id.item_recommended_places_btn_follow)
        private var typeText: TextView = itemView.findViewById(R.id.item_recommended_places_tv_type)
        private var typeRotatedText: TextView = itemView.findViewById(R.id.item_recommended_places_tv_type_rotated)
        private var distanceText: TextView = itemView.findViewById(R.id.item_recommended_places_tv_distance)
        private var followText: TextView = itemView.findViewById(R.id.item_recommended_places_tv_follow)

        fun bind(list: ArrayList<Any>, position: Int) {
            val place = list[position] as Place

            // Image paths are appended to a fixed base address.
            placeImage.loadImage("https://media.example/" + place.backgroundUrl)
            logoImage.loadImage("https://media.example/" + place.logoUrl)
            titleText.text = place.name
            ratingText.text = place.rating.toString()
            priceText.text = place.buildPriceSigns(context)
            // Uses the default ", " separator and then upper-cases the result. For example,
            // categories Cafe and Bar give "CAFE, BAR".
            typeText.text = place.categories
                    .joinToString {
                        it.name
                    }.toUpperCase()

            // Only the first category goes in the rotated label. An empty category list gives ""
            // instead of indexing into it.
            val typeRotated = if (place.categories.isEmpty()) "" else place.categories[0].name.toUpperCase()
            typeRotatedText.text = typeRotated
            distanceText.text = context.getString(R.string.text_format_distance, place.followerCount)
            if (place.followed == place.following) {
                bindFollowState(place)
            } else {
                sendFollowRequest(place)
            }
            // The listener is set again on each bind and replaces the one from the row's earlier
            // place. A tap flips only following, so the request carries both the current followed
            // value and the newly requested following value.
            followButton.onClick {
                place.following = !place.following
                bindFollowState(place)
                sendFollowRequest(place)
            }
            // Passes businessKey and shareUrl to the callback when the row is tapped.
            itemView.onClick {
                placesAdapterCallback.onPlaceSelected(place.businessKey, place.shareUrl)
            }
        }

        /**
         * Selected state, text colour, label and left icon all come from the place's own getters.
         * The other three drawable slots are set to 0.
         */
        private fun bindFollowState(place: Place) {
            followButton.isSelected = place.following
            followText.textColor = place.getFollowColor(context)
            followText.text = place.getFollowLabel(context)
            followText.setCompoundDrawablesWithIntrinsicBounds(place.getFollowIcon(), 0,0,0)
        }
    }

    /**
     * Argument order: businessKey, followed, following, the current time in milliseconds, the type
     * from getFollowRequestType, and ResourceType.PLACE.
     */
    private fun sendFollowRequest(place: Place) {
        frequentInteractorListener.onRequest(
                ResourceRequest(place.businessKey,
                        place.followed,
                        place.following,
                        System.currentTimeMillis(),
                        place.getFollowRequestType(),
                        ResourceType.PLACE))
    }
}

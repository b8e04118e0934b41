/*
 * Turns a list of place items into rows that show images, name, rating, price, categories and a
 * follow toggle, and reports follow changes to a listener. The outer setters look up a stored
 * Place by business key, change its followed and following flags on the object itself, then notify
 * only that row, while setPlaces replaces the whole list. On each bind the holder renders from
 * those two flags and sends a request whenever they differ. Tapping the follow view flips
 * following and sends a request, and tapping elsewhere on the row goes to the place callback.
 */
package com.symeren.android.ui.main.discover.adapter.places_section

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.interactor.ActionInteractor
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.place.Business as Place
import com.symeren.android.model.request.ResourceRequest
import com.symeren.android.ui.main.explore.places.adapter.PlaceCallback
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import org.jetbrains.anko.onClick

class PlacesAdapter(private val placesAdapterCallback: PlaceCallback,
                    private val frequentInteractorListener: ActionInteractor.RequestListener)
    : RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder>() {
    /**
     * Typed as ModelMarker, but lookups and binding cast each entry to Place with a hard cast, so
     * setPlaces must only be given Place items.
     */
    private val places = mutableListOf<ModelMarker>()

    override fun getItemCount() = places.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        return createPlaceViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        bindPlace(holder, position)
    }

    /**
     * Linear scan that returns the first entry whose businessKey matches, or null; with duplicate
     * keys the setters below only ever touch the first copy.
     */
    fun findPlaceById(businessId: Int): Place? {
        return places.firstOrNull { (it as Place).businessKey == businessId } as? Place
    }

    /**
     * Sets both flags so the confirmed and shown states agree and no resend happens on the rebind;
     * an unknown key does nothing.
     */
    fun setFollowedAt(businessId: Int, isFollowed: Boolean) {
        findPlaceById(businessId)?.let {
            val position = places.indexOf(it)
            it.followed = isFollowed
            it.following = isFollowed
            notifyItemChanged(position)
        }
    }

    /**
     * Changes only following, so the flags can diverge, and the rebind started by
     * notifyItemChanged then makes bindPlace send the request again.
     */
    fun setPendingAt(businessId: Int, pending: Boolean) {
        findPlaceById(businessId)?.let {
            val position = places.indexOf(it)
            it.following = pending
            notifyItemChanged(position)
        }
    }

    fun setSelectedAt(businessId: Int, selected: Boolean) {
        findPlaceById(businessId)?.let {
            val position = places.indexOf(it)
            it.followed = selected
            // Must run after the line above so following takes the value just written, leaving
            // both flags equal.
            it.following = it.isFollowed
            notifyItemChanged(position)
        }
    }

    private fun createPlaceViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        return PlacesAdapter.PlaceViewHolder(
                parent.inflate(R.layout.list_item_discover_recommended_places),
                placesAdapterCallback,
                frequentInteractorListener)
    }

    /**
     * Copies only name, both flags and rating onto the stored object, matched by key; its other
     * fields keep their old values.
     */
    fun updatePlace(updatedPlace: Place) {
        findPlaceById(updatedPlace.businessKey)?.let {
            val position = places.indexOf(it)
            it.name = updatedPlace.name
            it.followed = updatedPlace.isFollowed
            it.following = updatedPlace.isFollowing
            it.rating = updatedPlace.rating
            notifyItemChanged(position)
        }
    }

    private fun bindPlace(holder: PlaceViewHolder, position: Int) {
        holder.bindPlace(places[position] as Place)
    }

    /**
     * Refreshes every row, since the new list may differ in length and order; an empty list leaves
     * no rows.
     */
    fun setPlaces(data: List<ModelMarker>) {
        places.clear()
        places.addAll(data)
        notifyDataSetChanged()
    }

    class PlaceViewHolder(view: View,
                          private val placesAdapterCallback: PlaceCallback,
                          private val frequentInteractorListener: ActionInteractor.RequestListener) : RecyclerView.ViewHolder(view) {

        /**
         * Looks up each view by id on every bind and sets new click listeners, which replace those
         * from an earlier bind of this recycled holder.
         */
        fun bindPlace(place: Place) {
            val iconIV = itemView.findViewById<SimpleDraweeView>(R.id.item_discover_recommended_places_iv_place)
            iconIV.loadImage("https://images.example/" + place.backgroundUrl)
            val logoSDV = itemView.findViewById<SimpleDraweeView>(R.id.item_discover_recommended_places_iv_logo)
            logoSDV.loadImage("https://images.example/" + place.logoUrl)
            // fill texts
            val nameTV = itemView.findViewById<TypefaceTextView>(R.id.item_discover_recommended_places_tv_title);
            nameTV.text = place.name;
            val ratingTV = itemView.findViewById<TypefaceTextView>(R.id.item_discover_recommended_places_tv_rating_value)
            ratingTV.text = place.rating.toString();
            val priceTV = itemView.findViewById<TypefaceTextView>(R.id.item_discover_recommended_places_tv_price)
            priceTV.text = place.buildPriceSigns(itemView.context, android.R.color.white)
            val typeTV = itemView.findViewById<TypefaceTextView>(R.id.item_discover_recommended_places_tv_type)
            // Category names are joined with the default separator, so categories Cafe and Bakery
            // give "CAFE, BAKERY".
            typeTV.text = place.categories.joinToString { it.name }.toUpperCase()
            val distanceTV = itemView.findViewById<TypefaceTextView>(R.id.item_discover_recommended_places_tv_distance)
            distanceTV.text = itemView.context.getString(R.string.text_format_distance, place.followerCount)

            // a follow state that differs from the confirmed one is sent again
            if (place.isFollowed == place.isFollowing) {
                renderPlace(place)
            } else {
                renderPlace(place)
                // Runs on every bind, so a row whose flags still differ sends one more request
                // each time it is rebound.
                sendInteraction(place)
            }
            val followView = itemView.findViewById<FrameLayout>(R.id.item_discover_recommended_places_tv_follow);
            followView.onClick {
                // Flips only the shown state and leaves followed for the outer setters to confirm;
                // until then the flags differ.
                place.following = !place.isFollowing
                renderPlace(place)
                sendInteraction(place)
            }
            itemView.onClick {
                placesAdapterCallback.onPlaceSelected(place.businessKey,
                        place.shareUrl)
            }
        }

        /**
         * The follow frame's selected state tracks following, and the label and left icon come
         * from the Place's own helpers.
         */
        private fun renderPlace(place: Place) {
            val followingLayout = itemView.findViewById<FrameLayout>(R.id.item_discover_recommended_places_tv_follow);
            followingLayout.isSelected = place.isFollowing
            val followTV = itemView.findViewById<TypefaceTextView>(R.id.item_recommended_places_tv_follow)
            followTV.text = place.getFollowLabel(itemView.context)
            itemView.findViewById<TypefaceTextView>(R.id.item_recommended_places_tv_follow).setCompoundDrawablesWithIntrinsicBounds(place.getFollowIcon(), 0, 0, 0)
        }

        private fun sendInteraction(place: Place) {
            // Carries the key, both flags, the current wall-clock time in milliseconds and the
            // Place's request type, and marks the request as a place resource.
            frequentInteractorListener.onRequest(ResourceRequest(place.businessKey, place.isFollowed,
                    place.isFollowing, System.currentTimeMillis(), place.getFollowRequestType(), ResourceType.PLACE))
        }
    }
}

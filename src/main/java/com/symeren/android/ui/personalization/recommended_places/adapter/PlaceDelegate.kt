/*
 * Turns each Place entry of the shared item list into a card row. isForViewType claims items that
 * are Place objects, onCreateViewHolder inflates the card layout, and onBindViewHolder casts the
 * holder and hands the list and position to PlaceViewHolder.bind. Bind fills the images, texts and
 * follow state from the place and wires the follow button to the listener given in the
 * constructor, which receives the place's businessKey. The cast in onBindViewHolder relies on this
 * delegate binding only holders it created itself.
 */
package com.symeren.android.ui.personalization.recommended_places.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.place.Business as Place
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import org.jetbrains.anko.onClick
import org.jetbrains.anko.textColor

/**
 * Binds a {@link Place} object to the {@link PlaceDelegate.PlaceViewHolder}.
 */
class PlaceDelegate(val recommendedPlacesAdapterCallback: PlaceClickListener) : AdapterDelegate<ArrayList<Any>> {

    /**
     * Receives follow-button taps; the argument is the tapped place's businessKey, not its list
     * position.
     */
    interface PlaceClickListener {
        fun onFollowClick(businessKey: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PlaceViewHolder(parent.inflate(R.layout.list_item_recommended_places))
    }

    override fun onBindViewHolder(list: ArrayList<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as PlaceDelegate.PlaceViewHolder).bind(list, position)
    }

    override fun isForViewType(list: ArrayList<Any>, position: Int): Boolean {
        return list[position] is Place
    }

    /**
     * All child views are looked up once, when the holder is created, so each bind only assigns
     * values.
     */
    inner class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val placeImage: SimpleDraweeView = itemView.findViewById(R.id.item_recommended_places_iv_place)
        private val logoImage: SimpleDraweeView = itemView.findViewById(R.id.item_recommended_places_iv_logo)
        private val titleView: TextView = itemView.findViewById<TypefaceTextView>(R.id.item_recommended_places_tv_title)
        private val ratingView: TextView = itemView.findViewById<TypefaceTextView>(R.id.item_recommended_places_tv_rating_value)
        private val priceView: TextView = itemView.findViewById<TypefaceTextView>(R.id.item_recommended_places_tv_price)
        private val followButton: FrameLayout = itemView.findViewById(R.id.item_recommended_places_btn_follow)
        private var typeView: TextView = itemView.findViewById<TypefaceTextView>(R.id.item_recommended_places_tv_type)
        private var rotatedTypeView: TextView = itemView.findViewById<TypefaceTextView>(R.id.item_recommended_places_tv_type_rotated)
        private var distanceView: TextView = itemView.findViewById<TypefaceTextView>(R.id.item_recommended_places_tv_distance)
        private var followView: TextView = itemView.findViewById<TypefaceTextView>(R.id.item_recommended_places_tv_follow)

        fun bind(list: ArrayList<Any>, position: Int) {
            val place = list[position] as Place
            placeImage.loadImage("https://media.example/" + place.backgroundUrl)
            logoImage.loadImage("https://media.example/" + place.logoUrl)

            titleView.text = place.name
            ratingView.text = place.rating.toString()
            priceView.text = place.buildPriceSigns(itemView.context)

            // Example: categories named Cafe and Bar give "CAFE, BAR", since joinToString
            // separates entries with a comma and a space by default.
            typeView.text = place.categories.joinToString(transform = { it.name }).toUpperCase()
            // The rotated label shows only the first category, and is cleared when there is none.
            if (!place.categories.isEmpty())
                rotatedTypeView.text = place.categories[0].name.toUpperCase()
            else
                rotatedTypeView.text = ""

            distanceView.text = itemView.context.getString(R.string.text_format_distance, place.followerCount)

            // Button selection comes from the followed flag; the label's colour, text and left
            // icon come from the place's own helpers.
            followButton.isSelected = place.followed
            followView.textColor = place.getFollowColor(itemView.context)
            followView.text = place.getFollowLabel(itemView.context)
            followView.setCompoundDrawablesWithIntrinsicBounds(place.getFollowIcon(), 0, 0, 0)

            // A new listener is set on every bind, replacing the one from the holder's previous
            // item, so a recycled row reports the key of the place it currently shows.
            followButton.onClick {
                recommendedPlacesAdapterCallback.onFollowClick(place.businessKey)
            }
        }
    }

}

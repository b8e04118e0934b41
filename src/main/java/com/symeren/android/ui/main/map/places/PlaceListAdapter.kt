/*
 * Shows places in a RecyclerView, one row per place with its name, address, rating and image, and
 * reports a tapped row's landmarkId to the callback. Rows read their data from the adapter's items
 * list by position, so setItems has to replace the list before the next bind.
 */
package com.symeren.android.ui.main.map.places

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.model.location.Landmark as Place
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick

class PlaceListAdapter(val callback: OnPlaceClickListener) : RecyclerView.Adapter<PlaceListAdapter.PlaceViewHolder>() {

    /**
     * Owned by the adapter and filled only through setItems.
     */
    private val items = mutableListOf<Place>()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: PlaceViewHolder, position: Int) {
        // The holder looks up its own item by adapterPosition instead of using the position
        // argument.
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaceViewHolder {
        return PlaceViewHolder(parent.inflate(R.layout.list_item_map_place))
    }

    inner class PlaceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvPlaceName = itemView.findViewById<TypefaceTextView>(R.id.item_map_place_tv_place_name)
        private val tvAddress = itemView.findViewById<TypefaceTextView>(R.id.item_map_place_tv_address)
        private val tvRating = itemView.findViewById<TypefaceTextView>(R.id.item_map_place_tv_rating)
        private val image = itemView.findViewById<SimpleDraweeView>(R.id.item_map_place_iv)

        fun bind() {
            // item at this holder's position
            val item = items[this.adapterPosition]
            tvPlaceName.text = item.name
            tvAddress.text = item.address
            // The string template shows the rating as its toString text.
            tvRating.text = "${item.rating}"
            // The image address is a fixed base with imageUrl appended as stored.
            image.setImageURI("https://cdn.example/${item.imageUrl}")
            // Set again on each bind, which replaces the listener left from the row's earlier
            // item.
            itemView.onClick { callback.onPlaceClick(item.landmarkId) }
        }
    }

    fun setItems(list: List<Place>) {
        // Replaces the list rather than appending to it, then redraws every row, since no finer
        // change is reported.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    interface OnPlaceClickListener {
        fun onPlaceClick(landmarkId: Int)
    }

}

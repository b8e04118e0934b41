package com.symeren.android.ui.main.details.offer.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import org.jetbrains.anko.onClick

/**
 * Adapter delegate which is responsible for the offer photo item view.
 *
 * @see AdapterDelegate
 */
class PhotoDelegateAdapter(val callback: OnPhotoClickListener) : AdapterDelegate<List<OfferSummary>> {

  override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
    return PhotoViewHolder(parent.inflate(R.layout.list_item_offer_details_photo))
  }

  override fun onBindViewHolder(
      list: List<OfferSummary>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>
  ) {
    val photoHolder = holder as PhotoViewHolder
    photoHolder.boundPosition = position
    photoHolder.bindPhotos(list)
  }

  /**
   * This is the only delegate, so it claims every position.
   */
  override fun isForViewType(list: List<OfferSummary>, position: Int): Boolean = true

  private inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * The inflated layout root must be a SimpleDraweeView, or this cast throws.
     */
    private val image = itemView as SimpleDraweeView

    var boundPosition = RecyclerView.NO_POSITION

    fun bindPhotos(listOfPhotos: List<OfferSummary>) {
      // The row is looked up by the position passed to onBindViewHolder.
      val offer = listOfPhotos[boundPosition]
      // The image URL is the fixed base followed by offer.name.
      image.loadImage("https://app-backend.example/" + offer.name)
      // adapterPosition is read when the click happens rather than at bind time, so it reflects
      // later moves.
      image.onClick { callback.onPhotoClick(listOfPhotos, adapterPosition) }
    }
  }

  /**
   * Interface which is responsible for photo click actions and must be implemented by another class
   */
  interface OnPhotoClickListener {

    /**
     * Indicates that photo was clicked.
     *
     * @param photos the displayed photo list
     * @param position the clicked photo position
     */
    fun onPhotoClick(photos: List<OfferSummary>, position: Int)
  }
}

/*
 * Shows a list of photo summaries as image cells and lets callers change single entries in place:
 * mark one liked, adjust its comment count, remove it by id, or replace the whole list. Each
 * single-entry change finds the first entry with the given id and notifies only that position, and
 * an unknown id is ignored. Each cell loads its image from the photo's name and reports taps with
 * the full list and the cell's position.
 */
package com.symeren.android.ui.main.photos

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.model.comment.ChangeType
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import java.util.ArrayList

class PhotosAdapter(val photoCallback: PhotoCallback) : RecyclerView.Adapter<PhotosAdapter.PhotoViewHolder>() {

    private val photos: MutableList<OfferSummary> = ArrayList()

    // ------------------------------------------------------------------------------------------------------------------------------------------------

    override fun getItemCount(): Int {
        return photos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        return PhotoViewHolder(parent.inflate(R.layout.list_item_photo))
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        // The holder reads its photo through adapterPosition rather than the position passed here.
        holder.bind()
    }

    fun setPhotoLiked(albumId: Int, liked: Boolean) {
        photos.firstOrNull { it.id == albumId }
                ?.let {
                    // Both flags always receive the same value.
                    it.isActive = liked
                    it.isLiked = liked
                    notifyItemChanged(photos.indexOf(it))
                }
    }

    fun updateLikeCount(id: Int, changeType: ChangeType) {
        photos.firstOrNull { it.id == id }
                ?.let {
                    // ADDED adds one and any other change type subtracts one; e.g. 5 comments
                    // become 6 or 4.
                    it.commentsCount = if (changeType == ChangeType.ADDED) it.commentsCount + 1 else it.commentsCount - 1
                    notifyItemChanged(photos.indexOf(it))
                }
    }

    fun setPhotos(photos: List<OfferSummary>) {
        this.photos.clear()
        this.photos.addAll(photos)
        notifyDataSetChanged()
    }

    // ------------------------------------------------------------------------------------------------------------------------------------------------

    inner class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivPhoto = itemView.findViewById<SimpleDraweeView>(R.id.item_photo_iv)

        fun bind() {
            // adapterPosition is read at bind time and again at tap time, so a tap reports the
            // cell's current position even after rows are inserted or removed.
            val photo: OfferSummary = photos[adapterPosition]
            ivPhoto.loadImage("https://app.example/${photo.name}")
            ivPhoto.setOnClickListener {
                // Passes the adapter's own mutable list, not a copy.
                photoCallback.onPhotoClicked(photos, adapterPosition)
            }
        }

    }

    interface PhotoCallback {
        fun onPhotoClicked(listOfPhotos: MutableList<OfferSummary>, position: Int)
    }

    fun removePhotoById(id: Int) {
        photos.firstOrNull { it.id == id }
                ?.let {
                    // The position is taken before removal so the notification points at the row
                    // that was removed.
                    val position = photos.indexOf(it)
                    photos.remove(it)
                    notifyItemRemoved(position)
                }
    }

}

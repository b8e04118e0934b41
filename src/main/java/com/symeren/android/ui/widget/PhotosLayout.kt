/*
 * Shows up to six offer photo tiles and passes taps on them to a PhotosCallback. Construction
 * inflates the layout and records the tiles in display order. setImages then resets every tile,
 * loads one photo for each OfferSummary and wires each tile's tap, while setImageCount fills the
 * overflow label separately. The click handlers read callback only when tapped, so setCallback may
 * come before or after setImages, and taps do nothing while callback is null.
 */
package com.symeren.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.loadImage
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.onClick

class PhotosLayout : RelativeLayout {

    interface PhotosCallback {
        fun onMoreClick(position: Int?)
        fun onImageClick(position: Int, offers: List<OfferSummary>, index: Int)
    }

    private lateinit var tvImagesCount: TextView
    /**
     * setImages maps list index i to the tile at the same index, so the order of the adds in
     * initViews decides where each photo lands.
     */
    private val listOfImages: MutableList<SimpleDraweeView> = mutableListOf()
    private var callback: PhotosCallback? = null

    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }


    private fun initViews() {
        val view = context.layoutInflater.inflate(R.layout.layout_photos, this, true)
        tvImagesCount = view.findViewById<TypefaceTextView>(R.id.photos_layout_tv_photo_count)
        listOfImages.add(view.findViewById(R.id.photos_layout_first_image))
        listOfImages.add(view.findViewById(R.id.photos_layout_second_image))
        listOfImages.add(view.findViewById(R.id.photos_layout_third_image))
        listOfImages.add(view.findViewById(R.id.photos_layout_fourth_image))
        listOfImages.add(view.findViewById(R.id.photos_layout_fifth_image))
        listOfImages.add(view.findViewById(R.id.photos_layout_sixth_image))
    }

    /**
     * Runs before each bind so that tiles beyond the new list keep no listener from an earlier
     * call, for example tiles 4 to 6 after going from six offers to three.
     */
    private fun clearImages() {
        val imagesCount = listOfImages.size
        for (i in 0 until imagesCount) {
            listOfImages[i].setImageURI("")
            listOfImages[i].setOnClickListener(null)
        }
    }

    /**
     * position goes to onMoreClick unchanged but becomes 0 for onImageClick when it is null.
     */
    fun setImages(listOfUrls: List<OfferSummary>, position: Int?, totalCount: Int) {
        clearImages()
        if (listOfUrls.isEmpty()) {
            return
        }
        val size = listOfUrls.size
        for (i in 0 until size) {
            val imageView = listOfImages[i]
            imageView.loadImage("https://app.example/" + listOfUrls[i].name)
            if (i == listOfImages.size - 1) {
                // The last tile opens the remaining photos unless every photo already fits
                listOfImages[i].onClick {
                    // The sixth tile reaches this branch only when the list has six entries. With
                    // totalCount 9 it calls onMoreClick, and with totalCount 6 it opens the photo
                    // at index 5.
                    if (totalCount == listOfImages.size) {
                        callback?.onImageClick(position ?: 0, listOfUrls, i)
                    } else {
                        callback?.onMoreClick(position)
                    }
                }
            } else {
                listOfImages[i].onClick {
                    callback?.onImageClick(position ?: 0, listOfUrls, i)
                }
            }
        }
    }

    fun setCallback(photosLayoutCallback: PhotosCallback) {
        callback = photosLayoutCallback
    }

    /**
     * Labels the photos beyond the six tiles: a count of 9 gives the formatted text for 3, while 6
     * or less leaves the label blank.
     */
    fun setImageCount(count: Int) {
        if (count <= 6) {
            tvImagesCount.text = ""
            return
        }
        tvImagesCount.text = context.getString(R.string.text_format_image_count, (count - 6))
    }

}

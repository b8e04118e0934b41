/*
 * Renders the header row of the news details list for a NewsAttachment item, showing a cover
 * image, the title, the creation time and, for videos, a play icon. The delegate manager first
 * calls isForViewType to choose this delegate, then onCreateViewHolder inflates the header layout
 * and onBindViewHolder hands the item to the holder. A tap on the row passes the file URL to the
 * callback for photos and the whole attachment for videos. Other content types leave the play icon
 * and any earlier click listener as they were.
 */
package com.symeren.android.ui.main.details.news.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.feed.ContentType
import com.symeren.android.ui.main.details.news.adapter.attachment.NewsAttachment
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.loadImage
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.onClick

class HeaderDelegate(val callback: HeaderCallback) : AdapterDelegate<List<Any>> {

    /**
     * Both formats are created once per delegate and shared by every holder it binds.
     * formatTimestamp receives both: a day, abbreviated month and four-digit year, and a 24-hour
     * time.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
            HeaderViewHolder(parent.inflate(R.layout.list_item_news_details_header))

    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder,
                                  payloads: List<Any>) {
        (holder as HeaderViewHolder).bind(items, position)
    }

    /**
     * Claims only NewsAttachment items, so the casts in bind hold whenever the manager routes by
     * this check.
     */
    override fun isForViewType(items: List<Any>, position: Int): Boolean =
            items[position] is NewsAttachment

    /**
     * Inner, so each holder can reach the callback and the shared formats of its delegate.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val coverImage: SimpleDraweeView =
                itemView.findViewById(R.id.item_news_details_header_iv_cover)
        private val createdAtText: TypefaceTextView =
                itemView.findViewById(R.id.item_news_details_header_tv_created_at)
        private val nameText: TypefaceTextView =
                itemView.findViewById(R.id.item_news_details_header_tv_name)
        private val playIcon: ImageView =
                itemView.findViewById(R.id.item_news_details_header_iv_play)

        fun bind(items: List<Any>, position: Int) {
            val attachment = items[position] as NewsAttachment
            with(attachment) {
                // previewUrl is appended as a path to a fixed base, so it must be relative.
                coverImage.loadImage("https://server.example/" + previewUrl)
                nameText.text = title

                with(createdAtText) {
                    // Inside this block, context comes from the text view because createdAtText is
                    // the innermost receiver. formatTimestamp resolves on the attachment.
                    text = formatTimestamp(context, dateFormat, timeFormat)
                }

                when (attachment.contentType) {
                    ContentType.PHOTO -> {
                        playIcon.visibility = View.GONE
                        // The listener is set again on every bind, so a recycled row reports the
                        // item it currently shows.
                        itemView.onClick {
                            callback.onPhotoClicked(fileUrl)
                        }
                    }
                    ContentType.VIDEO -> {
                        playIcon.visibility = View.VISIBLE
                        itemView.onClick {
                            // this is the attachment from the outer with block, so the callback
                            // gets the full item and not just its URL.
                            callback.onVideoClicked(this)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Implemented by the screen that owns the adapter, and passed in through NewsDetailsAdapter.
     */
    interface HeaderCallback {
        fun onPhotoClicked(url: String)
        fun onVideoClicked(attachment: NewsAttachment)
    }
}

/*
 * Builds and binds the rows for event search results. The delegate inflates the event row layout
 * and wraps it in an EventViewHolder. On bind, the holder fills the logo, name, formatted date and
 * address from the FeedEvent at the given position. A tap on a row reports that event's itemId to
 * the SearchSelectionListener passed in at construction.
 */
package com.symeren.android.ui.main.explore.search.events.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.ui.main.explore.search.SearchSelectionListener
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat
import java.util.Locale

class SearchEventsAdapterDelegate(
    val callback: SearchSelectionListener
) : AdapterDelegate<List<FeedEvent>> {

    /**
     * Both formatters are built once per delegate, shared by all its holders and tied to the
     * device's default locale at construction. They are passed to formatDateTime to render the
     * event's date and time.
     */
    private val dateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Claims every position, so each item in a list served by this delegate gets this row type.
     */
    override fun isForViewType(listItem: List<FeedEvent>, position: Int) = true

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = parent.inflate(R.layout.list_item_search_event)
        return EventViewHolder(itemView)
    }

    override fun onBindViewHolder(
        listItem: List<FeedEvent>,
        position: Int,
        viewHolder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        (viewHolder as EventViewHolder).bind(listItem[position])
    }

    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView: SimpleDraweeView = itemView.findViewById(R.id.item_search_event_iv)
        private val nameView: TypefaceTextView = itemView.findViewById(R.id.item_search_event_tv_name)
        private val dateView: TypefaceTextView = itemView.findViewById(R.id.item_search_event_tv_date)
        private val addressView: TypefaceTextView = itemView.findViewById(R.id.item_search_event_tv_address)

        fun bind(item: FeedEvent) {
            // When the author is null, both the image URI and the address text are set to null.
            imageView.setImageURI(item.author?.logoUrl)
            nameView.text = item.name
            dateView.text = item.formatDateTime(dateView.context, dateFormat, timeFormat)
            addressView.text = item.author?.address

            // The listener is replaced on every bind, so a recycled holder reports the item it now
            // shows.
            itemView.setOnClickListener { callback.onResultSelected(item.itemId) }
        }
    }
}

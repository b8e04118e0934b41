/*
 * Renders a title row in the followers list and forwards taps on its text to an optional
 * HeaderClickListener. The delegate accepts positions that hold a Title and binds that item's
 * title string into the row's text view.
 */
package com.symeren.android.ui.main.details.followers_adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.follow.Title as FollowersHeader
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class HeaderDelegate(val listener: HeaderClickListener?) : AdapterDelegate<List<Any>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val itemView = parent.inflate(R.layout.list_item_followers_header)
        return HeaderViewHolder(itemView)
    }

    /**
     * Relies on isForViewType having matched a Title at this position; otherwise the cast throws.
     */
    override fun onBindViewHolder(items: List<Any>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as HeaderViewHolder).bind(items[position] as FollowersHeader)
    }

    override fun isForViewType(items: List<Any>, position: Int): Boolean {
        return items[position] is FollowersHeader
    }

    interface HeaderClickListener {
        fun onMyFriendsClick()
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TypefaceTextView = itemView.findViewById(R.id.item_followers_header_tv_my_friends)

        fun bind(followersHeader: FollowersHeader) {

            titleView.text = followersHeader.title
            // With a null listener the tap does nothing; the listener is read when the tap
            // happens, and each bind replaces the previous click handler.
            titleView.setOnClickListener {
                listener?.onMyFriendsClick()
            }

        }


    }
}

/*
 * Renders comment entries from a profile activity list as RecyclerView rows, as one delegate among
 * several that share the same List<BaseModel>. The list owner asks isForViewType which delegate
 * claims a position, then calls onCreateViewHolder to inflate the row and onBindViewHolder to fill
 * it. The casts in the bind path hold only because isForViewType returned true for that position.
 * The view holder writes photo, action text, date and entity name from a CommentActivityModel and
 * sends row taps to the shared ProfileActivityListener.
 */
package com.symeren.android.ui.main.profile.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.activities.ActivityModel
import com.symeren.android.model.activities.CommentActivityModel
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.R
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

import java.text.SimpleDateFormat

class CommentActivityAdapter(val context: Context,
                             val dateFormat: SimpleDateFormat,
                             val timeFormat: SimpleDateFormat,
                             val activityListener: ProfileActivityListener)
    : AdapterDelegate<List<BaseModel>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflatedView = parent.inflate(R.layout.list_item_comment_activity)
        return CommentViewHolder(inflatedView)
    }

    /**
     * Payloads are ignored, so every bind redraws the whole row.
     */
    override fun onBindViewHolder(list: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val viewHolder = holder as CommentViewHolder
        viewHolder.bind(list[position] as ActivityModel)
    }

    override fun isForViewType(list: List<BaseModel>, position: Int): Boolean {
        // Only CommentActivityModel items are claimed, which is what makes the casts in
        // onBindViewHolder and bind hold.
        return list[position] is CommentActivityModel
    }

    private inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPhoto = itemView.findViewById<SimpleDraweeView>(R.id.item_activity_comment_iv_photo)
        private val tvAction = itemView.findViewById<TypefaceTextView>(R.id.item_activity_comment_tv_action)
        private val tvEntityName = itemView.findViewById<TypefaceTextView>(R.id.item_activity_comment_tv_entity_name)
        private val tvCreatedAt = itemView.findViewById<TypefaceTextView>(R.id.item_activity_comment_tv_created_at)

        fun bind(activity: ActivityModel) {
            (activity as CommentActivityModel).let {
                // Both branches set visibility because holders are recycled: without the VISIBLE
                // branch, a row reused after an empty-photo item would keep its photo hidden.
                if (it.photoUrl.isEmpty()) {
                    ivPhoto.visibility = View.GONE
                } else {
                    ivPhoto.visibility = View.VISIBLE
                    // The stored photo path is appended to the fixed media base URL.
                    ivPhoto.setImageURI("https://media.example/${it.photoUrl}")
                }
                tvAction.text = it.buildText(context)
                tvCreatedAt.text = it.formatDate(context, dateFormat, timeFormat, activity.resourceId)
                tvEntityName.text = it.entityName
            }
            // The listener is replaced on each bind so a recycled row reports the activity it now
            // shows.
            itemView.setOnClickListener { activityListener.onActivityClick(activity) }
        }
    }
}

/*
 * Renders like entries of the profile activity list as RecyclerView rows through the
 * AdapterDelegate contract shared by the other activity adapters. isForViewType claims
 * LikeActivityItem positions, onCreateViewHolder inflates the like row, and onBindViewHolder
 * passes the item to LikeViewHolder. Binding writes the action text, a date formatted from
 * updatedAt and the entity name, with no image, and routes taps to ProfileActivityListener.
 */
package com.symeren.android.ui.main.profile.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.activities.ActivityModel
import com.symeren.android.model.activities.LikeActivityItem
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.R
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

import java.text.SimpleDateFormat

class LikeActivityAdapter(val context: Context,
                          val dateFormat: SimpleDateFormat,
                          val timeFormat: SimpleDateFormat,
                          val activityListener: ProfileActivityListener)
    : AdapterDelegate<List<BaseModel>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflatedView = parent.inflate(R.layout.list_item_like_activity)
        return LikeViewHolder(inflatedView)
    }

    override fun onBindViewHolder(list: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val viewHolder = holder as LikeViewHolder
        // The cast to LikeViewHolder holds only because this delegate created the holder for a
        // position isForViewType accepted.
        viewHolder.bind(list[position] as ActivityModel)
    }

    override fun isForViewType(list: List<BaseModel>, position: Int): Boolean {
        return list[position] is LikeActivityItem
    }

    inner class LikeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvAction = itemView.findViewById<TypefaceTextView>(R.id.item_activity_like_tv_action)
        private val tvEntityName = itemView.findViewById<TypefaceTextView>(R.id.item_activity_like_tv_entity_name)
        private val tvCreatedAt = itemView.findViewById<TypefaceTextView>(R.id.item_activity_like_tv_created_at)

        fun bind(activity: ActivityModel) {
            (activity as LikeActivityItem).let {
                tvAction.text = it.buildText(context)
                // The date and time formats are the adapter's shared instances, used for every
                // row.
                tvCreatedAt.text = it.formatDate(context, dateFormat, timeFormat, it.updatedAt)
                tvEntityName.text = it.entityName
            }
            // Replaced per bind so a reused row reports the item it currently shows.
            itemView.setOnClickListener { activityListener.onActivityClick(activity) }
        }
    }
}

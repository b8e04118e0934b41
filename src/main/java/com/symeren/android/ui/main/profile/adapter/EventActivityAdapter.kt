/*
 * Renders event entries of the profile activity list as RecyclerView rows, as one AdapterDelegate
 * over a shared List<BaseModel>. The list owner uses isForViewType to route a position here. Then
 * onCreateViewHolder inflates the event row and onBindViewHolder hands the item to
 * EventViewHolder, whose casts depend on that routing. Each bind sets the item's icon, entity
 * name, action text and a date built from updatedAt, and sends taps to ProfileActivityListener.
 */
package com.symeren.android.ui.main.profile.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.activities.ActivityModel
import com.symeren.android.model.activities.EventActivityItem
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.R
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

import java.text.SimpleDateFormat

class EventActivityAdapter(val context: Context,
                           val dateFormat: SimpleDateFormat,
                           val timeFormat: SimpleDateFormat,
                           val activityListener: ProfileActivityListener)
    : AdapterDelegate<List<BaseModel>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflatedView = parent.inflate(R.layout.list_item_event_activity)
        return EventViewHolder(inflatedView)
    }

    override fun onBindViewHolder(list: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val viewHolder = holder as EventViewHolder
        viewHolder.bind(list[position] as ActivityModel)
    }

    override fun isForViewType(list: List<BaseModel>, position: Int): Boolean {
        // Returning true here is the precondition for the casts below; an item of another type
        // reaching onBindViewHolder would throw ClassCastException.
        return list[position] is EventActivityItem
    }

    /**
     * Inner so that bind can read the adapter's context, date and time formats and listener.
     */
    inner class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvAction = itemView.findViewById<TypefaceTextView>(R.id.item_activity_event_tv_action)
        private val tvCreatedAt = itemView.findViewById<TypefaceTextView>(R.id.item_activity_event_tv_created_at)
        private val tvEntityName = itemView.findViewById<TypefaceTextView>(R.id.item_activity_event_tv_entity_name)
        private val ivIcon = itemView.findViewById<ImageView>(R.id.item_activity_event_iv)

        fun bind(activity: ActivityModel) {
            (activity as EventActivityItem).let {
                ivIcon.setImageResource(it.iconResId)
                tvEntityName.text = it.entityName
                tvAction.text = it.buildText(context)
                tvCreatedAt.text = it.formatDate(context, dateFormat, timeFormat, it.updatedAt)
            }
            // Set on every bind so a recycled row reports its current activity rather than an
            // earlier one.
            itemView.setOnClickListener { activityListener.onActivityClick(activity) }
        }
    }
}

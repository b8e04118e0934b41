/*
 * Binds check-in activities in the profile list. isForViewType claims rows that hold a
 * CheckInActivityModel, onCreateViewHolder inflates the check-in row layout, and onBindViewHolder
 * passes the item to the holder. The holder shows a place image only for PLACE resources and fills
 * icon, entity name, action text and date from the model. It forwards taps to the
 * ProfileActivityListener. The date and time formats come from the caller and go straight to the
 * model's formatDate.
 */
package com.symeren.android.ui.main.profile.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.app.log.Logger
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.activities.ActivityModel
import com.symeren.android.model.activities.CheckInActivityModel
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat

class CheckInDelegate(val context: Context,
                      val dateFormat: SimpleDateFormat,
                      val timeFormat: SimpleDateFormat,
                      val activityListener: ProfileActivityListener) : AdapterDelegate<List<BaseModel>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return CheckInViewHolder(parent.inflate(R.layout.list_item_check_in_activity))
    }

    /**
     * Both casts rely on isForViewType having matched this position; a row of another type would
     * throw ClassCastException here.
     */
    override fun onBindViewHolder(items: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as CheckInViewHolder).bind(items[position] as ActivityModel)
    }

    override fun isForViewType(items: List<BaseModel>, position: Int): Boolean = items[position] is CheckInActivityModel

    inner class CheckInViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once per holder and reused on every later bind of that holder.
         */
        private val tvCreatedAt = itemView.findViewById<TypefaceTextView>(R.id.item_activity_check_in_tv_created_at)
        private val tvAction = itemView.findViewById<TypefaceTextView>(R.id.item_activity_check_in_tv_action)
        private val ivIcon = itemView.findViewById<ImageView>(R.id.item_activity_check_in_iv)
        private val ivPlace = itemView.findViewById<SimpleDraweeView>(R.id.item_activity_check_in_iv_place)
        private val tvEntityName = itemView.findViewById<TypefaceTextView>(R.id.item_activity_check_in_tv_entity_name)

        fun bind(item: ActivityModel) {
            val data = item as CheckInActivityModel
            // EVENT hides the place image and PLACE shows it, so a reused holder does not carry
            // over the previous row's setting. Any other type only logs and leaves the image as an
            // earlier bind set it.
            when (data.resourceType) {
                ResourceType.EVENT -> {
                    ivPlace.visibility = View.GONE
                }
                ResourceType.PLACE -> {
                    ivPlace.visibility = View.VISIBLE
                    // The URI is the fixed base URL with logoUrl appended exactly as stored.
                    ivPlace.setImageURI("https://app.example/" + data.logoUrl)
                }
                // Log resource types this view does not handle
                else -> Logger.log("Unused ResourceType ${data.resourceType}")
            }
            ivIcon.setImageResource(data.iconRes)
            tvEntityName.text = data.entityName
            tvAction.text = data.buildText(context)
            tvCreatedAt.text = data.formatDate(context, dateFormat, timeFormat, data.resourceId)
            // The click listener is replaced on each bind, so a reused view always reports the
            // item it currently shows.
            itemView.setOnClickListener { activityListener.onActivityClick(item) }
        }
    }
}

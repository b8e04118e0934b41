/*
 * Renders photo activity rows in the profile activity list as a delegate over BaseModel items.
 * isForViewType picks out PhotoActivityItem entries, onCreateViewHolder inflates the photo row
 * layout, and onBindViewHolder passes the item to its holder. The holder caches its four views
 * once at construction. On each bind it loads the photo, fills the action, entity name and
 * formatted time texts, and installs a click callback to the shared listener.
 */
package com.symeren.android.ui.main.profile.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.activities.ActivityModel
import com.symeren.android.model.activities.PhotoActivityItem
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat

class PhotoActivityAdapter(
    val context: Context,
    val dateFormat: SimpleDateFormat,
    val timeFormat: SimpleDateFormat,
    val activityListener: ProfileActivityListener
) : AdapterDelegate<List<BaseModel>> {
    override fun isForViewType(items: List<BaseModel>, position: Int) =
            items[position] is PhotoActivityItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        PhotoActivityViewHolder(parent.inflate(R.layout.list_item_photo_activity))

    override fun onBindViewHolder(
        items: List<BaseModel>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        (holder as PhotoActivityViewHolder)
            .bind(items[position] as ActivityModel)
    }

    inner class PhotoActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder rather than on each bind, since holders are reused
         * across positions.
         */
        private val photoView: SimpleDraweeView = itemView
            .findViewById(R.id.item_activity_photo_iv_photo)
        private val actionText: TypefaceTextView = itemView.findViewById(
            R.id.item_activity_photo_tv_action)
        private val createdAtText: TypefaceTextView = itemView.findViewById(
            R.id.item_activity_photo_tv_created_at)
        private val entityNameText: TypefaceTextView = itemView.findViewById(
            R.id.item_activity_photo_tv_entity_name)

        fun bind(activity: ActivityModel) {
            (activity as PhotoActivityItem).run {
                // photoUrl is treated as a path relative to the fixed image host, and the joined
                // string is handed to the Drawee view as a full URI.
                photoView.setImageURI("https://images.example/" + photoUrl)
                actionText.text = buildText(context)
                createdAtText.text = formatDate(context, dateFormat, timeFormat, updatedAt)
                entityNameText.text = entityName
            }
            // Reassigned on each bind so a recycled holder never reports the activity of its
            // previous position.
            itemView.onClick {
                activityListener.onActivityClick(activity)
            }
        }
    }

}

/*
 * Renders rating activity rows, each with a place logo, in the profile activity list as a delegate
 * over BaseModel items. Unlike the offer and photo delegates, isForViewType matches any
 * ActivityItem, so which rows it receives depends on how that type relates to the other activity
 * models. onCreateViewHolder inflates the rating row layout. bind fills the logo, action, time and
 * entity name, then routes taps to the shared listener.
 */
package com.symeren.android.ui.main.profile.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.activities.ActivityItem
import com.symeren.android.model.activities.ActivityModel
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat

class RatingActivityAdapter(
    val context: Context,
    val dateFormat: SimpleDateFormat,
    val timeFormat: SimpleDateFormat,
    val activityListener: ProfileActivityListener
) : AdapterDelegate<List<BaseModel>> {

    override fun isForViewType(items: List<BaseModel>, position: Int) =
        items[position] is ActivityItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        RatingActivityViewHolder(parent.inflate(R.layout.list_item_rating_activity))

    override fun onBindViewHolder(
        items: List<BaseModel>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        (holder as RatingActivityViewHolder)
            .bind(items[position] as ActivityModel)
    }

    inner class RatingActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val actionText: TypefaceTextView = itemView
            .findViewById(R.id.item_activity_rating_tv_action)
        private val createdAtText: TypefaceTextView = itemView.findViewById(
            R.id.item_activity_rating_tv_created_at)
        private val placeView: SimpleDraweeView = itemView.findViewById(
            R.id.item_activity_rating_iv_place)
        private val entityNameText: TypefaceTextView = itemView.findViewById(
            R.id.item_activity_rating_tv_entity_name)

        fun bind(activity: ActivityModel) {
            (activity as ActivityItem).run {
                actionText.text = buildText(context)
                createdAtText.text = formatDate(context, dateFormat, timeFormat, updatedAt)
                // logoUrl is appended to the fixed image host, so it is expected to be a relative
                // path, not a full URL.
                placeView.setImageURI("https://images.example/" + logoUrl)
                entityNameText.text = entityName
            }
            // Reassigned on every bind so that a reused holder sends the activity now bound, not
            // an earlier one.
            itemView.onClick {
                activityListener.onActivityClick(activity)
            }
        }
    }
}

/*
 * Renders offer activity rows in a profile activity list as a delegate over a list of BaseModel
 * items. isForViewType recognises OfferActivityItem entries, onCreateViewHolder inflates the offer
 * row layout, and onBindViewHolder hands the item to the holder, which fills three text views and
 * wires the click. The date and time formats and the listener come from the constructor, and every
 * holder reads them through the inner class.
 */
package com.symeren.android.ui.main.profile.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.activities.ActivityModel
import com.symeren.android.model.activities.OfferActivityItem
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.onClick
import java.text.SimpleDateFormat

class OfferActivityAdapter(
    val context: Context,
    val dateFormat: SimpleDateFormat,
    val timeFormat: SimpleDateFormat,
    val activityListener: ProfileActivityListener
) : AdapterDelegate<List<BaseModel>> {

    override fun isForViewType(items: List<BaseModel>, position: Int) =
        items[position] is OfferActivityItem

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        OfferActivityViewHolder(parent.inflate(R.layout.list_item_offer_activity))

    override fun onBindViewHolder(
        items: List<BaseModel>,
        position: Int,
        holder: RecyclerView.ViewHolder,
        payloads: List<Any>
    ) {
        (holder as OfferActivityViewHolder).bind(items[position] as ActivityModel)
    }

    inner class OfferActivityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val actionText: TypefaceTextView =
            itemView.findViewById(R.id.item_activity_offer_tv_action)
        private val entityNameText: TypefaceTextView =
            itemView.findViewById(R.id.item_activity_offer_tv_entity_name)
        private val createdAtText: TypefaceTextView =
            itemView.findViewById(R.id.item_activity_offer_tv_created_at)

        fun bind(activity: ActivityModel) {
            (activity as OfferActivityItem).run {
                actionText.text = buildText(context)
                entityNameText.text = entityName
                createdAtText.text =
                        formatDate(context, dateFormat, timeFormat, updatedAt)
            }
            // Setting the listener on every bind replaces the one left by a recycled row, so a tap
            // reports the activity currently shown.
            itemView.onClick {
                activityListener.onActivityClick(activity)
            }
        }
    }
}

/*
 * Binds public-profile activity rows, meaning those that hold a PublicProfileActivityModel, into
 * the client activity layout. The holder fills action text, date, avatar and entity name from the
 * model and sends taps to the ProfileActivityListener. It has no branching, so every field is
 * rewritten on each bind and nothing carries over from a reused holder.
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
import com.symeren.android.model.activities.PublicProfileActivityModel
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.text.SimpleDateFormat

class ClientDelegate(val context: Context,
                     val dateFormat: SimpleDateFormat,
                     val timeFormat: SimpleDateFormat,
                     val activityListener: ProfileActivityListener) : AdapterDelegate<List<BaseModel>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ClientViewHolder(parent.inflate(R.layout.list_item_client_activity))
    }

    /**
     * The casts depend on isForViewType having accepted this position; any other model type would
     * throw ClassCastException.
     */
    override fun onBindViewHolder(items: List<BaseModel>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as ClientViewHolder).bind(items[position] as ActivityModel)
    }

    /**
     * This check alone decides which rows reach this delegate, and therefore which rows the casts
     * in bind can receive.
     */
    override fun isForViewType(items: List<BaseModel>, position: Int) = items[position] is PublicProfileActivityModel

    inner class ClientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvAction = itemView.findViewById<TypefaceTextView>(R.id.item_activity_client_tv_action)
        private val tvCreatedAt = itemView.findViewById<TypefaceTextView>(R.id.item_activity_client_tv_created_at)
        private val ivUser = itemView.findViewById<SimpleDraweeView>(R.id.item_activity_client_iv_user)
        private val tvEntityName = itemView.findViewById<TypefaceTextView>(R.id.item_activity_client_tv_entity_name)

        fun bind(item: ActivityModel) {
            val data = item as PublicProfileActivityModel
            tvAction.text = data.buildText(context)
            tvCreatedAt.text = data.formatDate(context, dateFormat, timeFormat, data.resourceId)
            // The avatar URI is the fixed base URL with avatarUrl appended as stored.
            ivUser.setImageURI("https://app.example/" + data.avatarUrl)
            tvEntityName.text = data.entityName
            // The listener is reset on every bind so a recycled row reports its current item, not
            // the one it showed before.
            itemView.setOnClickListener { activityListener.onActivityClick(item) }
        }
    }
}

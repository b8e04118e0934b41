/*
 * Shows each Preference entry as a row with an avatar, a name and a switch, and turns every change
 * of the switch into a PlainResourceRequest of type PlACE_NOTIFICATION for the shared
 * RequestListener. As with the other delegates, the manager selects it through isForViewType, and
 * each bind sets the switch and replaces the listener, because holders are recycled.
 */
package com.symeren.android.ui.settings.notifications.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.facebook.drawee.view.SimpleDraweeView
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.interactor.ActionInteractor.RequestListener
import com.symeren.android.model.notifications.settings.NotificationBase as DisplayableNotification
import com.symeren.android.model.notifications.settings.Preference as PlaceNotification
import com.symeren.android.model.request.PlainResourceRequest
import com.symeren.android.model.request.RequestType
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import com.symeren.android.util.setCheckedSilently
import org.jetbrains.anko.onClick

class PlaceNotificationDelegate(private val context: Context,
        val frequentInteractorListener: RequestListener) : AdapterDelegate<List<DisplayableNotification>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return PlaceViewHolder(parent.inflate(R.layout.list_item_place_notification))
    }

    override fun isForViewType(items: List<DisplayableNotification>, position: Int): Boolean {
        return items[position] is PlaceNotification
    }

    override fun onBindViewHolder(items: List<DisplayableNotification>, position: Int,
                                    holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as PlaceViewHolder).bind(items[position] as PlaceNotification)
    }

    private inner class PlaceViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The three views are looked up once, when the holder is created.
         */
        private var avatarView: SimpleDraweeView = itemView.findViewById(R.id.club_notification_iv_avatar)
        private var tvName: TypefaceTextView = itemView.findViewById(R.id.club_notification_tv_name)
        private var switch: SwitchCompat = itemView.findViewById(R.id.club_notification_switch)

        fun bind(placeNotification: PlaceNotification) {
            // The logo path is appended to a fixed host. If icon or logoUrl is null, null is
            // passed instead of the bare host.
            avatarView.setImageURI(placeNotification.icon?.logoUrl?.let { "https://nightlife.example/" + it })
            // The name is null when icon is null.
            tvName.text = placeNotification.icon?.name
            // The state is set before this item's listener is attached, so the listener left from
            // a previous bind is replaced for the current item.
            switch.setCheckedSilently(placeNotification.isSelected, null)
            // The request carries index, the isSelected value at toggle time as the old state, and
            // isChecked as the new one.
            switch.setOnCheckedChangeListener { _buttonView: CompoundButton, isChecked: Boolean ->
                frequentInteractorListener.onRequest(PlainResourceRequest(
                        placeNotification.index,
                        placeNotification.isSelected,
                        isChecked,
                        System.currentTimeMillis(),
                        RequestType.PlACE_NOTIFICATION,
                        null
                ))
            }
            // A tap on the row flips the switch, which sends the same request as a direct toggle.
            itemView.onClick { switch.isChecked = !switch.isChecked }
        }
    }
}

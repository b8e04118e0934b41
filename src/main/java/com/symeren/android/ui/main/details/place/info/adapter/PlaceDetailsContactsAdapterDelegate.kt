/*
 * Shows a place's contact row in the info list and forwards taps to a ContactsCallback supplied by
 * the owner. The delegate claims positions holding a PlaceContactInfo and inflates the contacts
 * layout. Binding fills the address, Chinese address, metro and phone text. The phone and metro
 * views collapse when their value is null or empty. Taps on the phone or on the address container
 * are passed to the callback.
 */
package com.symeren.android.ui.main.details.place.info.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.ui.main.details.place.info.adapter.icons.IconProvider
import com.symeren.android.ui.main.details.place.info.adapter.icons.PlaceContactInfo as PlaceDetailsContacts
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import java.util.ArrayList
import org.jetbrains.anko.onClick

class PlaceDetailsContactsAdapterDelegate(private val context: Context,
                                          val contactsAdapterDelegateCallback: ContactsCallback) : AdapterDelegate<ArrayList<IconProvider>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ContactsViewHolder(parent.inflate(R.layout.list_item_place_details_info_contacts))
    }

    override fun onBindViewHolder(items: ArrayList<IconProvider>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        (holder as ContactsViewHolder).bind(position, items)
    }

    override fun isForViewType(items: ArrayList<IconProvider>, position: Int): Boolean {
        return items[position] is PlaceDetailsContacts
    }

    inner class ContactsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int, items: ArrayList<IconProvider>) {
            val contact = items[position] as PlaceDetailsContacts
            itemView.findViewById<TypefaceTextView>(R.id.place_info_tv_address).text = contact.address
            itemView.findViewById<TypefaceTextView>(R.id.place_info_tv_address_chinese).text = contact.chineseAddress
            val metro = itemView.findViewById<TypefaceTextView>(R.id.place_info_tv_metro)
            metro.text = contact.metro
            val phone = itemView.findViewById<TypefaceTextView>(R.id.place_info_tv_phone)
            phone.text = contact.phone
            // Both branches set visibility because a recycled holder keeps the state of its
            // previous item. The divider follows the phone, so no stray divider remains when there
            // is no number.
            if (contact.phone.isNullOrEmpty()) {
                phone.visibility = View.GONE
                itemView.findViewById<View>(R.id.place_info_phone_divider).visibility = View.GONE
            } else {
                phone.visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.place_info_phone_divider).visibility = View.VISIBLE
            }
            if (contact.metro.isNullOrEmpty()) {
                metro.visibility = View.GONE
            } else {
                metro.visibility = View.VISIBLE
            }
            // Listeners are set again on every bind and capture this contact, so a recycled row
            // reports its current item. The phone listener is attached even when the phone view is
            // gone.
            phone.onClick {
                contactsAdapterDelegateCallback.onPhoneClick(contact.phone)
            }
            itemView.findViewById<LinearLayout>(R.id.place_info_ll_address_container).onClick {
                contactsAdapterDelegateCallback.onAddressClick(contact)
            }
        }
    }

    /**
     * Receives the row's taps: onPhoneClick gets the raw phone string, and onAddressClick gets the
     * whole contact block.
     */
    interface ContactsCallback {
        fun onPhoneClick(phone: String)
        fun onAddressClick(contacts: PlaceDetailsContacts)
    }
}

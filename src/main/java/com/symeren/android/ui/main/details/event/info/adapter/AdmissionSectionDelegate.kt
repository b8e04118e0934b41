/*
 * Renders the admissions section of an event's info list. isForViewType claims positions holding
 * an AdmissionsItem, onCreateViewHolder inflates the admission layout into an AdmissionViewHolder,
 * and onBindViewHolder casts both the holder and the item before handing the item to
 * bindAdmission. The holder looks up its four text views once, when it is built. Binding then
 * reveals and fills the title and description pair for each admission type that appears in the
 * list.
 */
package com.symeren.android.ui.main.details.event.info.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.symeren.android.R
import com.symeren.android.cache.AdapterDelegate
import com.symeren.android.model.event.Admission
import com.symeren.android.ui.main.details.event.info.adapter.item.AdmissionsItem
import com.symeren.android.ui.main.details.event.info.adapter.item.ExpandableItem
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate

class AdmissionSectionDelegate(private val context: Context) : AdapterDelegate<ArrayList<ExpandableItem>> {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return AdmissionViewHolder(parent.inflate(R.layout.list_item_event_details_info_admission))
    }

    override fun onBindViewHolder(items: ArrayList<ExpandableItem>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val viewHolder = holder as AdmissionViewHolder
        // Both casts hold only when this delegate created the holder and isForViewType accepted
        // the item at this position; otherwise a ClassCastException is thrown.
        val admissionsItem = items[position] as AdmissionsItem
        viewHolder.bindAdmission(admissionsItem)
    }

    override fun isForViewType(items: ArrayList<ExpandableItem>, position: Int): Boolean {
        return items[position] is AdmissionsItem
    }

    private inner class AdmissionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val manTitle = itemView.findViewById(R.id.event_info_tv_admissions_gentlemen_title) as TypefaceTextView
        private val manDescription = itemView.findViewById(R.id.event_info_tv_admissions_gentlemen_description) as TypefaceTextView
        private val womanTitle = itemView.findViewById(R.id.event_info_tv_admissions_ladies_title) as TypefaceTextView
        private val womanDescription = itemView.findViewById(R.id.event_info_tv_admissions_ladies_description) as TypefaceTextView

        /**
         * Walks the admissions in list order. Two admissions of the same type fill the same
         * description view, so the later one's items are what shows, and an empty list changes
         * nothing.
         */
        fun bindAdmission(eventAdmissions: AdmissionsItem) {
            eventAdmissions.admissions.forEach { admission ->

                var description: TypefaceTextView? = null

                when (admission.admissionType) {
                    Admission.AdmissionType.MAN -> {
                        manTitle.visibility = View.VISIBLE
                        manDescription.visibility = View.VISIBLE
                        description = manDescription
                    }
                    Admission.AdmissionType.WOMAN -> {
                        womanTitle.visibility = View.VISIBLE
                        womanDescription.visibility = View.VISIBLE
                        description = womanDescription
                    }
                }

                description?.text = admission.items
            }
        }
    }
}

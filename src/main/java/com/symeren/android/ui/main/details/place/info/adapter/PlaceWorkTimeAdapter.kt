/*
 * Shows a place's opening hours in one row, adding a day and time line to a container for each
 * entry of a WorkingTimesSection. Unlike the media and tags delegates, it uses no inner list: each
 * bind rebuilds the container's children from scratch.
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
import com.symeren.android.ui.main.details.place.info.adapter.icons.WorkingTimesSection
import com.symeren.android.ui.widget.typeface.TypefaceTextView
import com.symeren.android.util.inflate
import org.jetbrains.anko.layoutInflater

class PlaceWorkTimeAdapter(val context: Context) : AdapterDelegate<ArrayList<IconProvider>> {

	override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
		val view = parent.inflate(R.layout.list_item_place_details_info_work_time)
		return WorkTimeHolder(view)
	}

	override fun onBindViewHolder(
			list: ArrayList<IconProvider>,
			position: Int,
			holder: RecyclerView.ViewHolder,
			payloads: List<Any>) {

		val viewHolder = holder as WorkTimeHolder
		viewHolder.bind(position, list)
	}

	override fun isForViewType(list: ArrayList<IconProvider>, position: Int): Boolean {
		// WorkTimeHolder.bind casts to WorkingTimesSection on the strength of this check.
		return list[position] is WorkingTimesSection
	}

	inner class WorkTimeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		fun bind(
				position: Int,
				items: ArrayList<IconProvider>) {

			val item = items[position] as WorkingTimesSection

			val container = itemView.findViewById<LinearLayout>(R.id.place_info_work_time_container)
			// Cleared first so a recycled holder does not keep the previous section's lines under
			// the new ones; an empty workingTimes list leaves the container empty.
			container.removeAllViews()

			item.workingTimes.forEach {
				// The row is inflated against the container for its layout params but not
				// attached, so its views can be filled before addView.
				val view =
						context.layoutInflater.inflate(R.layout.item_place_info_work_time, container, false)

				val dayView = view.findViewById<TypefaceTextView>(R.id.item_work_time_tv_day)
				dayView.text = it.day

				val timeView = view.findViewById<TypefaceTextView>(R.id.item_work_time_tv_time)
				// Comma-and-space separated ranges go on separate lines: "09:00-13:00,
				// 14:00-18:00" becomes two lines.
				timeView.text = it.time.replace(", ", "\n")
				container.addView(view)
			}
		}
	}

}

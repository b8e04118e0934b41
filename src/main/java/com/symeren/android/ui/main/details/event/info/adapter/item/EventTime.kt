/*
 * Turns the start and end times, stored in seconds, into a date line and a time-range line. Each
 * method overwrites the caller's Calendar, so that calendar's time zone decides the day and hours
 * shown.
 */
package com.symeren.android.ui.main.details.event.info.adapter.item

import android.content.Context
import com.symeren.android.R
import com.symeren.android.model.place.Business
import com.symeren.android.util.formatOrdinal
import java.util.Calendar
import java.util.Locale

class EventTime(
    var startTime: Long = 0L,
    var endTime: Long = 0L,
    var place: Business = Business()
): ExpandableItem {
    // Times are stored in seconds.
    fun formatDate(context: Context, calendar: Calendar): String {
        // Seconds times 1000 in Long arithmetic, so 1,700,000,000 becomes 1,700,000,000,000 ms.
        calendar.timeInMillis = startTime * 1000
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        // The long weekday and the short month use the default locale. They are joined by spaces
        // with the ordinal day, and the place name is the second format argument.
        return context.getString(
            R.string.text_format_schedule_time_album,
            calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
                    + " "
                    + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())
                    + " "
                    + dayOfMonth.formatOrdinal(context),
            place.name
        )
    }

    /**
     * The shared calendar must be read for the start fields before it is set to endTime.
     */
    fun formatTimeRange(context: Context, calendar: Calendar): String {
        calendar.timeInMillis = startTime * 1000
        val startHour = calendar.get(Calendar.HOUR_OF_DAY)
        val startMinute = calendar.get(Calendar.MINUTE)

        calendar.timeInMillis = endTime * 1000
        val endHour = calendar.get(Calendar.HOUR_OF_DAY)
        val endMinute = calendar.get(Calendar.MINUTE)
        // HOUR_OF_DAY runs from 0 to 23, so an event running past midnight shows a smaller end
        // hour, as in 22:00 to 02:00.
        return context.getString(R.string.text_start_finish_time, startHour, startMinute, endHour, endMinute)
    }

    override val isExpanded: Boolean
        get() = false

}

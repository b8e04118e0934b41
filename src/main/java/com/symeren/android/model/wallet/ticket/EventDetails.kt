package com.symeren.android.model.wallet.ticket

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import com.symeren.android.R
import com.symeren.android.ui.widget.CustomTypefaceSpan
import com.symeren.android.util.formatOrdinal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Core attributes of an event.
 */
class EventDetails(var id: Int = 0, var categoryName: String = "", var description: String = "",
                   var price: Int = 0, var remaining: Int = 0, var startTime: Long = 0L,
                   var eventName: String = "", var placeName: String = "",
                   var bgUrl: String = "", var multiplier: Int = 1) {
    
    /**
     * Format the tickets count into a text.
     *
     * The label contains a mix of text formatting such as relative size,
     * foreground color as well as a custom typeface for number emphasis.
     */
    fun formatTicketCount(context: Context, count: Int, font: Typeface): SpannableString {
        val message = context.getString(R.string.text_format_tickets_count, count)
        val spannable = SpannableString(message)
        
        // Get surrounding token indices
        val key = context.getString(R.string.text_count)
        // Case-insensitive search; the message must contain the key after the number, or index is
        // -1 and setSpan gets a negative end.
        val index = spannable.indexOf(key, 0, true)
        
        // Then, update the text format of the count number before the token
        val mono = CustomTypefaceSpan(font)
        // Spans end one before the key to leave out the separating space: "12 tickets" with key
        // "tickets" gives index 3, styling 0..2, the digits.
        spannable.setSpan(mono, 0, index - 1, SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(RelativeSizeSpan(1.8f), 0, index - 1, SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(Color.BLACK), 0, index - 1, SPAN_EXCLUSIVE_EXCLUSIVE)
        
        return spannable
    }
    
    /**
     * Get the label name for ticket availability based on the current state.
     */
    fun getAvailabilityLabel(context: Context): String {
        // Only exactly zero means sold out; any other value, including a negative one, shows the
        // apply label.
        val availability = if (remaining == 0) {
            context.getString(R.string.text_no_tickets_short)
        } else {
            context.getString(R.string.text_apply)
        }
        // This uppercasing follows the device's default locale.
        return availability.toUpperCase()
    }
    
    /**
     * Compose a sentence out of the current schedule time.
     *
     * This function receives an instance of [Calendar], and a [SimpleDateFormat]
     * which is used to create the entire sentence of the schedule time.
     */
    fun formatScheduleTime(context: Context, simpleDateFormat: SimpleDateFormat,
                           calendar: Calendar): String {
        val millis = startTime * 1_000
        // Overwrites the caller's calendar; startTime is in seconds, so it is scaled to
        // milliseconds.
        calendar.timeInMillis = millis
        
        val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        // Get month and day of week names from calendar
        val monthDayWeek = "${calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())} ${calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault())} ${dayOfMonth.formatOrdinal(context)}"
        
        val time = simpleDateFormat.format(Date(startTime * 1_000))
        return context.getString(R.string.text_format_schedule_time_event,
                monthDayWeek,
                time,
                placeName)
    }
    
    /**
     * Get the price string: the price times the multiplier, or the free label
     * when there is no price.
     */
    fun getPriceLabel(context: Context): String {
        // Zero price means free; otherwise, for example, price 500 with multiplier 3 shows 1500.
        return if (price != 0) context.getString(R.string.text_format_ticket_category_price, price * multiplier)
        else context.getString(R.string.text_free)
    }
}

/*
 * Holds an id, title and timestamp, and turns the timestamp into a relative date label.
 */
package com.symeren.android.model.wallet.record

import android.content.Context
import com.symeren.android.util.formatRelativeDate
import java.text.SimpleDateFormat
import java.util.Date

class DatedEntry(var id: Int = 0, var title: String = "", var timestamp: Long = 0) {
    
    /**
     * Format the timestamp entry into a 'date label'.
     */
    fun formatDateTime(context: Context, dateFormat: SimpleDateFormat,
                       timeFormat: SimpleDateFormat): String {
        
        // Timestamp is in seconds and Date wants milliseconds, so 1 becomes 1000 ms.
        val date = Date(timestamp * 1_000)
        return date.formatRelativeDate(context, dateFormat, timeFormat)
    }
}

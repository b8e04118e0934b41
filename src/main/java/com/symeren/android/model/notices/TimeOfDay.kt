/*
 * Holds an hour and minute, read-only from outside, as NoticeMarker.
 */
package com.symeren.android.model.notices

class TimeOfDay constructor(private var hour: Int = 0,
                            private var minute: Int = 0) : NoticeMarker {
    fun getHour() = hour

    fun getMinute() = minute
}

package com.symeren.android.model.notices

/**
 * Day and time are free-form strings that default to empty and are never parsed here.
 */
class OpeningHours constructor(private var day: String = "",
                               private var time: String = "") {

    fun getDay(): String = day

    fun setDay(value: String) { day = value }

    fun getTime(): String = time

    fun setTime(value: String) { time = value }

}

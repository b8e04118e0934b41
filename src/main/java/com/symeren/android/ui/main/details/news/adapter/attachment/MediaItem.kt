/*
 * Holds a url paired with an integer index, both mutable and defaulted.
 */
package com.symeren.android.ui.main.details.news.adapter.attachment

class MediaItem(var index: Int = 0, var url: String = "")

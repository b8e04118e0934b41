package com.symeren.android.ui.main.full_screen_photo.shorten

import android.os.Bundle
import android.view.View
import com.symeren.android.R
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.ui.BaseActivity
import com.symeren.android.ui.main.full_screen_photo.PhotoFullScreenActivity
import com.symeren.android.ui.main.full_screen_photo.PhotoPagerAdapter
import com.symeren.android.util.setEnabledAnimated
import kotlinx.android.synthetic.main.activity_photo_full_screen_shortened.*

/**
 * Full-screen photos without likes, comments or the more sheet: a place's or an event's media, or a news photo.
 * Swipe between them, zoom, tap to show or hide the bar, swipe down or × to close.
 */
class PhotoFullScreenActivityShortened : BaseActivity() {

    private val toolbarListener = object : PhotoFullScreenActivity.ToolbarCallbacks {
        override fun toggleChrome() {
            full_screen_shorten_toolbar.setEnabledAnimated(full_screen_shorten_toolbar.visibility == View.GONE)
        }

        override fun close() {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_full_screen_shortened)

        val listOfPhotos = intent.getParcelableArrayListExtra<OfferSummary>("list")
        full_screen_shorten_vp.adapter = PhotoPagerAdapter(listOfPhotos, toolbarListener, full_screen_shorten_vp)
        // News details pass no position: its single photo is shown.
        full_screen_shorten_vp.setCurrentItem(intent.getIntExtra("position", 0), false)

        full_screen_shorten_iv_close.setOnClickListener { finish() }
    }
}

/*
 * Models a like on a single photo: buildText writes actor, the purple liked phrase and the
 * lowercased photo noun, and openScreen opens PhotoDetailsActivity. The text never varies with
 * activityType or feedType.
 */
package com.symeren.android.model.activities

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import com.crashlytics.android.Crashlytics
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.photos.photo_details.PhotoDetailsActivity

import org.jetbrains.anko.startActivity

class PhotoActivityItem(
        var itemId: Int = 0,
        var activityType: ActivityType = ActivityType.ATTEND,
        var feedType: ResourceType = ResourceType.EVENT,
        var userName: String = "",
        var entityName: String = "",
        var updatedAt: Long = 0L,
        var isSelf: Boolean = false,
        override var timestamp: Long = 0L,
        var photoUrl: String = ""
) : ActivityModel {

    /**
     * The id goes under "photoId", not the "id" key the other activity items use; a non-Activity
     * context is only reported to Crashlytics.
     */
    override fun openScreen(context: Context) {
        when (context) {
            is Activity -> context.startActivity<PhotoDetailsActivity>("photoId" to itemId)
            else -> Crashlytics.logException(Exception("PhotoActivity. Unable to start particular screen"))
        }
    }

    override fun buildText(context: Context): SpannableStringBuilder {
        // With isSelf the sentence starts with the you string, otherwise with userName up to its
        // first space, so a one-word name is used whole.
        val text = SpannableStringBuilder()
                .append(if (isSelf) context.getString(R.string.text_you) else userName.split(" ").first())
                .append(" ")

        val span = arrayOf<Any>(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple)))
        // The span runs from here to the end of the liked phrase, so only the action is colored.
        val start = text.length
        text.append(context.getString(R.string.text_liked))
        // Highlight the action part of the sentence
        span.forEach {
            text.setSpan(it, start, text.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        text.append(" ")
                .append(context.getString(R.string.text_photo).toLowerCase())

        return text
    }
}

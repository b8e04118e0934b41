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

/**
 * Feed entry for a liked photo. The sentence ignores activityType and feedType, and photoUrl is
 * only stored and returned.
 */
class PhotoActivityItem(
        private var itemId: Int = 0,
        private var activityType: ActivityType = ActivityType.ATTEND,
        private var feedType: ResourceType = ResourceType.EVENT,
        private var userName: String = "",
        private var entityName: String = "",
        private var updatedAt: Long = 0L,
        private var isSelf: Boolean = false,
        private var timestamp: Long = 0L,
        private var photoUrl: String = ""
) : ActivityModel {

    fun setItemId(itemId: Int) {
        this.itemId = itemId
    }

    fun setUpdatedAt(updatedAt: Long) {
        this.updatedAt = updatedAt
    }

    /**
     * Passes itemId under "photoId", not the "id" key the other items use. Only an Activity
     * context opens the screen; others are reported to Crashlytics.
     */
    override fun openScreen(context: Context) {
        when (context) {
            is Activity -> context.startActivity<PhotoDetailsActivity>("photoId" to itemId)
            else -> Crashlytics.logException(Exception("PhotoActivity. Unable to start particular screen"))
        }
    }

    fun setActivityType(activityType: ActivityType) {
        this.activityType = activityType
    }

    fun setFeedType(feedType: ResourceType) {
        this.feedType = feedType
    }

    fun setUserName(userName: String) {
        this.userName = userName
    }

    fun setSelf(isSelf: Boolean) {
        this.isSelf = isSelf
    }

    override fun buildText(context: Context): SpannableStringBuilder {
        // isSelf shows text_you. Otherwise only the first word of userName is shown, e.g. "Ann
        // Lee" gives "Ann".
        val text = SpannableStringBuilder()
                .append(if (isSelf) context.getString(R.string.text_you) else userName.split(" ").first())
                .append(" ")

        val span = arrayOf<Any>(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple)))
        // Taken before text_liked is appended so only that text is colored. The space and noun
        // appended later stay outside the span.
        val start = text.length
        text.append(context.getString(R.string.text_liked))
        // Highlight the action part of the sentence
        span.forEach {
            text.setSpan(it, start, text.length, SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // The noun is lowercased with the device's default locale.
        text.append(" ")
                .append(context.getString(R.string.text_photo).toLowerCase())

        return text
    }

    override fun getTimestamp(): Long {
        return timestamp
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    fun getUpdatedAt(): Long {
        return updatedAt
    }

    fun setEntityName(entityName: String) {
        this.entityName = entityName
    }

    fun setPhotoUrl(photoUrl: String) {
        this.photoUrl = photoUrl
    }

    fun getPhotoUrl(): String {
        return photoUrl
    }

    fun getEntityName(): String {
        return entityName
    }
}

package com.symeren.android.model.activities

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.crashlytics.android.Crashlytics
import com.symeren.android.R
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import org.jetbrains.anko.startActivity

class PublicProfileActivityModel(
        private var userId: Int = 0,
        private var activityType: ActivityType = ActivityType.ATTEND,
        private var feedType: ResourceType = ResourceType.EVENT,
        private var userName: String = "",
        private var entityName: String = "",
        private var currentUser: Boolean = false,
        private var avatarUrl: String = "",
        private var timestamp: Long = 0,
        private var resourceId: Long = 0
) : ActivityModel {

    override fun getTimestamp(): Long = timestamp

    fun setUserId(userId: Int) {
        this.userId = userId
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    override fun openScreen(ctx: Context) {
        val activity = ctx as? Activity
        // Only an Activity can start PublicProfileActivity here; any other Context is logged and
        // nothing opens.
        if (activity != null) {
            // Only userId, under the key "userId", decides which profile opens; feedType and
            // resourceId play no part.
            activity.startActivity<PublicProfileActivity>(
                    "userId" to userId
            )
            return
        }
        Crashlytics.logException(Exception("ClientActivity. Unable to start particular screen"))
    }

    fun setActivityType(activityType: ActivityType) {
        this.activityType = activityType
    }

    fun setResourceType(resourceType: ResourceType) {
        this.feedType = resourceType
    }

    fun setUserName(userName: String) {
        this.userName = userName
    }

    fun setCurrentUser(currentUser: Boolean) {
        this.currentUser = currentUser
    }

    /**
     * The text never uses activityType, feedType or entityName, so it always reads as following a
     * user.
     */
    override fun buildDescription(ctx: Context): SpannableStringBuilder = SpannableStringBuilder().apply {
        // Shows the "you" string for the current user, otherwise the first space-separated word of
        // userName.
        append((if (currentUser) ctx.getString(R.string.text_you) else userName.split(" ").first())).append(" ")

        val spans = listOf(
                ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.color_purple))
        )

        // The span covers only the verb, between start and end.
        val start = this.length
        append(ctx.getString(R.string.text_started_to_follow))
        val end = this.length

        // The suffix is appended after the span is set, and EXCLUSIVE_EXCLUSIVE keeps it
        // uncoloured; it is the "user" string lowercased.
        spans.forEach {
            setSpan(it, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Suffix
        append(" ").append(ctx.getString(R.string.text_user).toLowerCase())
    }

    fun getEntityName() = entityName

    fun setEntityName(entityName: String) {
        this.entityName = entityName
    }

    fun setResourceId(resourceId: Long) {
        this.resourceId = resourceId
    }

    fun getAvatarUrl() = avatarUrl

    fun setAvatarUrl(avatarUrl: String) {
        this.avatarUrl = avatarUrl
    }

    fun getResourceId() = resourceId
}

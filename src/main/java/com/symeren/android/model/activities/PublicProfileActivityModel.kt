/*
 * Feed entry for following another user. buildText always produces the actor's first name or
 * "you", a purple text_started_to_follow phrase and a lowercased text_user suffix, and openScreen
 * opens the public profile for userId. feedType is stored and exposed through resourceType but
 * changes neither the text nor the navigation here.
 */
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
        var userId: Int = 0,
        var activityType: ActivityType = ActivityType.ATTEND,
        private var feedType: ResourceType = ResourceType.EVENT,
        var userName: String = "",
        var entityName: String = "",
        var currentUser: Boolean = false,
        var avatarUrl: String = "",
        override var timestamp: Long = 0,
        var resourceId: Long = 0
) : ActivityModel {

    override fun openScreen(ctx: Context) {
        // Only an Activity context can launch the profile screen; otherwise the failure is logged
        // to Crashlytics.
        val activity = ctx as? Activity
        if (activity != null) {
            activity.startActivity<PublicProfileActivity>(
                    "userId" to userId
            )
            return
        }
        Crashlytics.logException(Exception("ClientActivity. Unable to start particular screen"))
    }

    var resourceType: ResourceType
        get() = feedType
        set(resourceType) {
            this.feedType = resourceType
        }

    override fun buildText(ctx: Context): SpannableStringBuilder = SpannableStringBuilder().apply {
        // The first space-separated word of userName is used, so "Anna Lee" shows as "Anna".
        append((if (currentUser) ctx.getString(R.string.text_you) else userName.split(" ").first())).append(" ")

        val spans = listOf(
                ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.color_purple))
        )

        val start = this.length
        append(ctx.getString(R.string.text_started_to_follow))
        val end = this.length

        // The span covers exactly the follow phrase between start and end; exclusive bounds keep
        // the suffix appended afterwards uncolored.
        spans.forEach {
            setSpan(it, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Suffix
        append(" ").append(ctx.getString(R.string.text_user).toLowerCase())
    }
}

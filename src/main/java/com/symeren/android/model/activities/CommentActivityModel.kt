/*
 * Feed entry for a comment on a post. buildText writes the actor's first name or "you", a purple
 * commented phrase, and a lowercased photo word only when a photo url is set. openScreen opens the
 * comments screen for postId.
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
import com.symeren.android.ui.main.comments.CommentsActivity
import org.jetbrains.anko.startActivity

class CommentActivityModel(
        var postId: Int = 0,
        var activityType: ActivityType = ActivityType.ATTEND,
        var resourceType: ResourceType = ResourceType.EVENT,
        var userName: String = "",
        var entityName: String = "",
        var currentUser: Boolean = false,
        private var url: String = "",
        override var timestamp: Long = 0,
        var resourceId: Long = 0
) : ActivityModel {

    override fun openScreen(ctx: Context) {
        val activity = ctx as? Activity
        // The comments screen receives the post id plus the resourceType ordinal, so what it reads
        // depends on the enum's declaration order; reordering ResourceType changes the meaning.
        if (activity != null) {
            activity.startActivity<CommentsActivity>(
                    "id" to postId,
                    "ordinal" to resourceType.ordinal
            )
            return
        }
        // Reached only when the context is not an Activity; the failure goes to Crashlytics
        // instead of opening a screen.
        Crashlytics.logException(Exception("CommentsActivity. Unable to start particular screen"))
    }

    override fun buildText(ctx: Context): SpannableStringBuilder = SpannableStringBuilder().apply {
        // Shows the first word of userName, so "Anna Lee" becomes "Anna", followed by a space.
        append((if (currentUser) ctx.getString(R.string.text_you) else userName.split(" ").first())).append(" ")

        val spans = listOf(
                ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.color_purple))
        )

        val start = this.length
        append(ctx.getString(R.string.text_commented))
        val end = this.length

        // The span runs from after the name to the end of the verb, and the exclusive flags keep
        // the photo suffix uncolored.
        spans.forEach {
            setSpan(it, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (url.isNotEmpty()) {
            // Suffix
            append(" ").append(ctx.getString(R.string.text_photo).toLowerCase())
        }
    }

    /**
     * The photo url is kept in url, which also decides whether buildText adds the photo
     * suffix.
     */
    var photoUrl: String
        get() = url
        set(photoUrl) {
            this.url = photoUrl
        }
}

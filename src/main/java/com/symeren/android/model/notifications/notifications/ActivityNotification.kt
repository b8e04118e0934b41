/*
 * Holds one activity notification (who acted, what they did and on which resource) and turns it
 * into display text and navigation. buildMessage joins the actor's first name, a purple action
 * phrase from getActionText (which falls back to getActivityVerb) and a lowercased resource noun
 * from getResourceTitle. formatDate renders the seconds-based timestamp through
 * formatRelativeDate. openTarget picks the screen from resourceType and passes targetId as an
 * extra. All text comes from string resources on the passed Context, so results follow the device
 * locale.
 */
package com.symeren.android.model.notifications.notifications

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.crashlytics.android.Crashlytics
import com.symeren.android.R
import com.symeren.android.model.activities.ActivityType
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.user.User
import com.symeren.android.ui.main.comments.CommentsActivity
import com.symeren.android.ui.main.details.event.EventDetailsActivity
import com.symeren.android.ui.main.details.news.NewsDetailsActivity
import com.symeren.android.ui.main.details.offer.OfferDetailsActivity
import com.symeren.android.ui.main.details.place.PlaceDetailsActivity
import com.symeren.android.ui.main.photos.PhotosActivity
import com.symeren.android.ui.main.photos.photo_details.PhotoDetailsActivity
import com.symeren.android.ui.main.profile.public_profile.PublicProfileActivity
import com.symeren.android.ui.main.wallet.bonuses.details.BonusDetailsActivity
import com.symeren.android.util.formatRelativeDate
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every constructor parameter has a default, so an instance can be built empty and filled field by
 * field; the defaults describe an ATTEND on an EVENT with id 0.
 */
class ActivityNotification(
    var sequence: Int = 0,
    var createdAt: Long = 0,
    var timestampSeconds: Long = 0,
    var activityType: ActivityType = ActivityType.ATTEND,
    var resourceType: ResourceType = ResourceType.EVENT,
    var targetId: Int = 0,
    private var user: User = User(),
    var subtitle: String = "",
    var smallImageUrl: String = "",
    var bigImageUrl: String = ""
) {

    /**
     * Read-only view of the private user, so callers can read the actor but only the constructor
     * sets it.
     */
    val actor: User get() =
        user

    /**
     * Chooses the noun that ends the message. For PLACE and EVENT, invite answers name your invite
     * and an invite reward names points. For example, INVITE_REWARD on a PLACE ends with the
     * points string, not the place string. Types not listed, such as REVIEW or COMMENT, fall back
     * to the event string.
     */
    private fun getResourceTitle(context: Context): String {
        when (resourceType) {
            ResourceType.PLACE      -> {
                if (activityType == ActivityType.INVITE_ACCEPT ||
                    activityType == ActivityType.INVITE_DECLINE) {
                    return context.getString(R.string.text_your_invite)
                } else if (activityType == ActivityType.INVITE_REWARD) {
                    return context.getString(R.string.text_points)
                }
                return context.getString(R.string.text_place)
            }
            ResourceType.EVENT      -> {
                if (activityType == ActivityType.INVITE_ACCEPT ||
                    activityType == ActivityType.INVITE_DECLINE) {
                    return context.getString(R.string.text_your_invite)
                } else if (activityType == ActivityType.INVITE_REWARD) {
                    return context.getString(R.string.text_points)
                }
                return context.getString(R.string.text_event)
            }
            ResourceType.CLIENT     -> return context.getString(R.string.text_user)
            ResourceType.ALBUM      -> return context.getString(R.string.text_photo_album)
            ResourceType.PHOTO      -> return context.getString(R.string.text_photo)
            ResourceType.NEWS       -> return context.getString(R.string.text_article)
            ResourceType.OFFER      -> return context.getString(R.string.text_offer)
            else                    -> return context.getString(R.string.text_event)
        }
    }

    /**
     * The when lists the activity types with no else branch, and the function has no return after
     * it, so it compiles only while every ActivityType has a branch. A new type must be added here
     * and in getActivityLabel.
     */
    private fun getActivityVerb(context: Context): String {
        when (activityType) {
            ActivityType.CHECKIN            -> return context.getString(R.string.text_checked_in)
            ActivityType.ATTEND             -> return context.getString(R.string.text_will_attend)
            ActivityType.FOLLOW             -> return context.getString(R.string.text_started_to_follow)
            ActivityType.LIKE               -> return context.getString(R.string.text_liked)
            // RATE fills a format string with three separately translated words rather than using
            // one fixed phrase.
            ActivityType.RATE               -> return context.getString(R.string.text_format_put_rating_to,
                context.getString(R.string.text_put), context.getString(R.string.text_rating),
                context.getString(R.string.text_to))
            // Invite answers are lowercased with the default locale so they read mid-sentence
            // after the name.
            ActivityType.INVITE_ACCEPT      -> return context.getString(R.string.text_accepted).lowercase(Locale.getDefault())
            ActivityType.INVITE_DECLINE     -> return context.getString(R.string.text_declined).lowercase(Locale.getDefault())
            ActivityType.COMMENT            -> return context.getString(R.string.text_commented)
            ActivityType.INVITE_REWARD      -> return context.getString(R.string.text_earned_you)
        }
    }

    /**
     * Short label for the activity type. LIKE, FOLLOW and COMMENT return the raw enum name, e.g.
     * "LIKE", not a localized string.
     */
    fun getActivityLabel(context: Context): String {
        when (activityType) {
            ActivityType.CHECKIN        -> return context.getString(R.string.text_check_in)
            ActivityType.INVITE_ACCEPT,
            ActivityType.INVITE_REWARD,
            ActivityType.INVITE_DECLINE -> return context.getString(R.string.text_loyalty_points)
            ActivityType.ATTEND         -> return context.getString(R.string.text_will_attend)
            ActivityType.RATE           -> return context.getString(R.string.text_rating)
            ActivityType.LIKE,
            ActivityType.FOLLOW,
            ActivityType.COMMENT        -> return activityType.name
        }
    }

    /**
     * Only a CHECKIN on an OFFER reads as used; every other pair uses the plain verb.
     */
    private fun getActionText(context: Context): String {
        val resourceType = this.resourceType
        if (resourceType == ResourceType.OFFER && activityType == ActivityType.CHECKIN) {
            return context.getString(R.string.text_used)
        }
        return getActivityVerb(context)
    }

    /**
     * Produces text such as "Anna liked photo": first name, space, verb, space, lowercased
     * resource noun. Only the verb is tinted.
     */
    fun buildMessage(context: Context): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        // Only the text before the first space is kept, so "Anna Lee" gives "Anna". An empty name
        // gives an empty token, and the message then starts with the space.
        val userBuilder = builder.append(user.name.split(" ").first()).append(" ")
        // append returns the same builder, so userBuilder and builder are one object. spanStart is
        // the offset just past the name and its space; for "Anna Lee" it is 5.
        val spanStart = userBuilder.length
        userBuilder.append(getActionText(context))
        // EXCLUSIVE_EXCLUSIVE keeps the color from spreading onto the space and resource noun
        // appended afterwards.
        arrayOf(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_purple))).forEach {
            userBuilder.setSpan(it, spanStart, userBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        builder.append(" ").append(getResourceTitle(context).lowercase(Locale.getDefault()))
        return builder
    }

    /**
     * timestampSeconds is in seconds and Date takes milliseconds, so 1500 becomes 1,500,000 ms.
     */
    fun formatDate(context: Context, dateFormat: SimpleDateFormat, timeFormat: SimpleDateFormat): String =
        Date(timestampSeconds * 1000).formatRelativeDate(context, dateFormat, timeFormat)

    /**
     * Needs an Activity context. Any other Context is logged to Crashlytics and nothing opens.
     */
    fun openTarget(context: Context) {
        val activity = context as? Activity ?: return Crashlytics.logException(Exception("CheckInActivity. Unable to start particular screen"))

        // Bonus details
        if (activityType == ActivityType.INVITE_REWARD) {
            // Invite rewards always go to bonus details, whatever resourceType is, with targetId
            // sent under the placeId key.
            activity.startActivity<BonusDetailsActivity>("placeId" to targetId)
            return
        }

        // Each branch below assigns both vals exactly once. Resource types not listed return
        // without opening anything.
        val targetActivity: Class<out Activity>
        val extras: Array<out Pair<String, Any?>>
        when (resourceType) {
            ResourceType.PLACE    -> {targetActivity = PlaceDetailsActivity::class.java; extras = arrayOf("placeId" to targetId)}
            ResourceType.EVENT    -> {targetActivity = EventDetailsActivity::class.java; extras = arrayOf("id" to targetId)}
            ResourceType.ALBUM    -> {targetActivity = PhotosActivity::class.java; extras = arrayOf("id" to targetId)}
            ResourceType.NEWS     -> {targetActivity = NewsDetailsActivity::class.java; extras = arrayOf("id" to targetId)}
            ResourceType.OFFER    -> {targetActivity = OfferDetailsActivity::class.java; extras = arrayOf("id" to targetId)}
            ResourceType.CLIENT   -> {targetActivity = PublicProfileActivity::class.java; extras = arrayOf("userId" to targetId)}
            ResourceType.REVIEW   -> {targetActivity = PlaceDetailsActivity::class.java; extras = arrayOf("placeId" to targetId)}
            // Inside this branch resourceType is always COMMENT, so the ordinal extra is always
            // COMMENT's ordinal.
            ResourceType.COMMENT  -> {targetActivity = CommentsActivity::class.java; extras = arrayOf("id" to targetId, "ordinal" to resourceType.ordinal)}
            ResourceType.PHOTO    -> {targetActivity = PhotoDetailsActivity::class.java; extras = arrayOf("photoId" to targetId)}
            else -> return
        }
        // Called directly because targetActivity is a Class chosen at runtime, which the reified
        // startActivity helper used above cannot take.
        AnkoInternals.internalStartActivity(activity, targetActivity, extras)
    }
}

/*
 * Turns a JSON activity-feed response into an ActivityPage holding feed models and offset
 * pagination. deserialize walks the "items" array and maps each item's resource_type and
 * activity_type strings to enum constants. It passes each item to buildActivity, which picks a
 * model class for that resource/activity pair and fills it from the item's "client", "resource"
 * and "created_at" values. Items that cannot be mapped, or that lack a required field, are logged
 * or dropped one at a time, so a single bad item does not fail the page. After the items,
 * "pagination" supplies max_offset for the next request.
 */
package com.symeren.android.data.api.parser

import com.symeren.android.app.log.Logger.log
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.symeren.android.data.api.response.ActivityPage
import com.symeren.android.model.activities.ActivityItem
import com.symeren.android.model.activities.ActivityType
import com.symeren.android.model.activities.CheckInActivityModel
import com.symeren.android.model.activities.CommentActivityModel
import com.symeren.android.model.activities.EventActivityItem
import com.symeren.android.model.activities.LikeActivityItem
import com.symeren.android.model.activities.OfferActivityItem
import com.symeren.android.model.activities.PhotoActivityItem
import com.symeren.android.model.activities.PublicProfileActivityModel
import com.symeren.android.model.base2.BaseModel
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

/**
 * Gson deserializer with no fields, so nothing is carried from one deserialize call to the next.
 */
class ActivityFeedParser : JsonDeserializer<ActivityPage> {

    /**
     * type and context are never read. The result keeps the items in server order, minus any that
     * were dropped.
     */
    override fun deserialize(
        json: JsonElement,
        type: Type?,
        context: JsonDeserializationContext?
    ): ActivityPage {
        val activityPage = ActivityPage()
        // activityItems is the page's own list rather than a copy, so each add below goes straight
        // into the returned page.
        val activityItems = activityPage.listOfActivities
        val jsonObject = json.asJsonObject
        val jArrayActivityFeedItem: JsonArray = jsonObject.get("items").asJsonArray
        for (responseItem in jArrayActivityFeedItem) {
            val activityItem = responseItem.asJsonObject

            // Matching is by enum constant name, ignoring case, so "event" or "EVENT" both resolve
            // to ResourceType.EVENT. Any string that matches no constant yields null, and
            // buildActivity then drops the item.
            val feedTypeResult = activityItem.getStringOrEmpty("resource_type")
            val feedTypeFromApi = ResourceType.values().find {
                it.name.equals(feedTypeResult, ignoreCase = true)
            }
            // A null activity type is not rejected here. Depending on the resource branch,
            // buildActivity either returns null at once or routes it through logUnused, and both
            // paths drop the item.
            val activityTypeStr = activityItem.getStringOrEmpty("activity_type")
            val activityTypeFromApi = ActivityType.values().find {
                it.name.equals(activityTypeStr, ignoreCase = true)
            }

            // buildActivity returns null for unmapped or incomplete items, and also only adds
            // non-null results, so the list never holds a null entry.
            buildActivity(activityItem, feedTypeFromApi, activityTypeFromApi)?.also {
                activityItems.add(it)
            }
        }
        // Pagination is read only after every item is parsed. Gson's get returns null for a
        // missing key, so a response without "pagination" or "max_offset" throws instead of
        // returning a partial page.
        val jsonPaginationObject = jsonObject.get("pagination").asJsonObject
        activityPage.offsetPagination = OffsetPagination(jsonPaginationObject.get("max_offset").asInt)
        return activityPage
    }

    /**
     * let { null } discards log's result, so the inferred return type is Nothing?. That lets a
     * when branch call this and still yield a valid BaseModel? value of null.
     */
    private fun logUnused(activityType: ActivityType?, feedType: ResourceType) =
        log("Unused $activityType in $feedType").let { null }

    /**
     * Returns null in three cases: the resource type is unknown, the resource/activity pair has no
     * model, or a required value is missing. The required values are the "client" and "resource"
     * objects, the resource id and "created_at". Text fields go through getStringOrEmpty and are
     * never required. Each return null inside an apply block returns from buildActivity itself, so
     * the partly filled model is discarded.
     */
    private fun buildActivity(
        activityItem: JsonObject,
        resourceType: ResourceType?,
        activityType: ActivityType?
    ): BaseModel? {
        // This check smart-casts resourceType to non-null for the when below. The message prints
        // the literal null, since unmatched names are not kept.
        if (resourceType == null) {
            log("Unused resourceType: $resourceType")
            return null
        }
        return when (resourceType) {
            ResourceType.EVENT -> {
                when (activityType) {
                    ActivityType.LIKE -> {
                        LikeActivityItem().apply {
                            this.activityType = activityType
                            feedType = resourceType
                            // If "client" is absent, the whole item is skipped. Fields already set
                            // on this LikeActivityItem are thrown away along with it.
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            isSelf = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            // Like items store the resource id in itemId and the timestamp in
                            // updatedAt. Check-in and comment models use other field names for the
                            // same JSON values.
                            itemId = posterObj.getInt("id") ?: return null
                            updatedAt = activityItem.getLong("created_at") ?: return null
                        }
                    }
                    ActivityType.CHECKIN -> {
                        CheckInActivityModel().apply {
                            this.activityType = activityType
                            this.resourceType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            currentUser = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            entityId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            // For this model the "created_at" value is stored in resourceId, not
                            // in an updatedAt field. Code reading check-ins must look there for
                            // the timestamp.
                            resourceId = activityItem.getLong("created_at") ?: return null
                        }
                    }
                    ActivityType.COMMENT -> {
                        CommentActivityModel().apply {
                            this.activityType = activityType
                            this.resourceType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            currentUser = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            // The commented item's id goes into postId. The same key layout is
                            // reused for album, photo and offer comments.
                            postId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            resourceId = activityItem.getLong("created_at") ?: return null
                        }
                    }
                    else -> {
                        // Any other known activity on an event becomes a generic event item
                        if (activityType == null) return null
                        // Reached for any non-null activity other than LIKE, CHECKIN and COMMENT,
                        // for example FOLLOW or RATE on an event. All of them share the single
                        // EventActivityItem shape.
                        EventActivityItem().apply {
                            this.activityType = activityType
                            feedType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            isSelf = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            itemId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            updatedAt = activityItem.getLong("created_at") ?: return null
                        }
                    }
                }
            }
            ResourceType.ALBUM -> {
                when (activityType) {
                    ActivityType.LIKE -> {
                        LikeActivityItem().apply {
                            this.activityType = activityType
                            feedType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            isSelf = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            // For album likes, itemId comes from the nested resource.place.id
                            // rather than the album's own id, while entityName is still the
                            // album's "name". An album without "place" is dropped.
                            val artistObj = posterObj.getJsonObject("place") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            itemId = artistObj.getInt("id") ?: return null
                            updatedAt = activityItem.getLong("created_at") ?: return null
                        }
                    }
                    ActivityType.COMMENT -> {
                        CommentActivityModel().apply {
                            this.activityType = activityType
                            this.resourceType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            currentUser = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            postId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            resourceId = activityItem.getLong("created_at") ?: return null
                        }
                    }
                    else -> {
                        // Covers CHECKIN, FOLLOW, RATE and null activity types on albums. Each is
                        // logged and yields null, so the item is skipped.
                        logUnused(activityType, resourceType)
                    }
                }
            }
            ResourceType.PHOTO -> {
                when (activityType) {
                    ActivityType.LIKE -> {
                        // Photo likes get their own model so the thumbnail in "thumb_url" can
                        // travel with the like.
                        PhotoActivityItem().apply {
                            this.activityType = activityType
                            feedType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            isSelf = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            itemId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            photoUrl = posterObj.getStringOrEmpty("thumb_url")
                            updatedAt = activityItem.getLong("created_at") ?: return null
                        }
                    }
                    ActivityType.COMMENT -> {
                        CommentActivityModel().apply {
                            this.activityType = activityType
                            this.resourceType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            currentUser = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            postId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            resourceId = activityItem.getLong("created_at") ?: return null
                            // photoUrl is set last, so an item missing "created_at" is dropped
                            // before its thumbnail is read. Comments on events, albums and news
                            // never set photoUrl.
                            photoUrl = posterObj.getStringOrEmpty("thumb_url")
                        }
                    }
                    else -> {
                        logUnused(activityType, resourceType)
                    }
                }
            }
            // Offers, like events, keep every known activity: LIKE and COMMENT get specific models
            // and everything else becomes an OfferActivityItem.
            ResourceType.OFFER -> {
                when (activityType) {
                    ActivityType.LIKE -> {
                        LikeActivityItem().apply {
                            this.activityType = activityType
                            feedType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            isSelf = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            itemId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            updatedAt = activityItem.getLong("created_at") ?: return null
                        }
                    }
                    ActivityType.COMMENT -> {
                        CommentActivityModel().apply {
                            this.activityType = activityType
                            this.resourceType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            currentUser = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            postId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            resourceId = activityItem.getLong("created_at") ?: return null
                            photoUrl = posterObj.getStringOrEmpty("thumb_url")
                        }
                    }
                    else -> {
                        // Any other known activity on an offer becomes a generic offer item
                        if (activityType == null) return null
                        OfferActivityItem().apply {
                            this.activityType = activityType
                            feedType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            isSelf = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            itemId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            updatedAt = activityItem.getLong("created_at") ?: return null
                        }
                    }
                }
            }
            ResourceType.NEWS -> {
                when (activityType) {
                    ActivityType.LIKE -> {
                        LikeActivityItem().apply {
                            this.activityType = activityType
                            feedType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            isSelf = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            itemId = posterObj.getInt("id") ?: return null
                            // News resources carry a "title" instead of a "name", so entityName is
                            // read from "title" in both news branches.
                            entityName = posterObj.getStringOrEmpty("title")
                            updatedAt = activityItem.getLong("created_at") ?: return null
                        }
                    }
                    ActivityType.COMMENT -> {
                        CommentActivityModel().apply {
                            this.activityType = activityType
                            this.resourceType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            currentUser = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            postId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("title")
                            resourceId = activityItem.getLong("created_at") ?: return null
                        }
                    }
                    else -> {
                        // Any activity on news other than LIKE or COMMENT, null included, is
                        // logged and dropped.
                        logUnused(activityType, resourceType)
                    }
                }
            }
            ResourceType.CLIENT -> {
                // A profile resource accepts any known activity type and needs no inner when. Only
                // an unmatched (null) type is rejected, and that happens silently, without
                // logUnused.
                if (activityType == null) return null
                PublicProfileActivityModel().apply {
                    this.activityType = activityType
                    this.resourceType = resourceType
                    // Here "created_at" is read before the client object, so a missing timestamp
                    // drops the item before anything else is checked.
                    resourceId = activityItem.getLong("created_at") ?: return null
                    val clientObject = activityItem.getJsonObject("client") ?: return null
                    userName = clientObject.getStringOrEmpty("full_name")
                    currentUser = clientObject.getBoolean("is_me")
                    val resourceObj = activityItem.getJsonObject("resource") ?: return null
                    // The resource is the profile itself: its id becomes userId, and its
                    // "full_name" becomes entityName alongside the acting client's userName.
                    userId = resourceObj.getInt("id") ?: return null
                    entityName = resourceObj.getStringOrEmpty("full_name")
                    avatarUrl = resourceObj.getStringOrEmpty("avatar_url")
                }
            }
            ResourceType.PLACE -> {
                when (activityType) {
                    // Places support only FOLLOW. It reuses CheckInActivityModel and adds the
                    // place logo from "logo_url".
                    ActivityType.FOLLOW -> {
                        CheckInActivityModel().apply {
                            this.activityType = activityType
                            this.resourceType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            currentUser = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            entityId = posterObj.getInt("id") ?: return null
                            entityName = posterObj.getStringOrEmpty("name")
                            resourceId = activityItem.getLong("created_at") ?: return null
                            logoUrl = posterObj.getStringOrEmpty("logo_url")
                        }
                    }
                    else -> {
                        logUnused(activityType, resourceType)
                    }
                }
            }
            ResourceType.REVIEW -> {
                when (activityType) {
                    ActivityType.RATE -> {
                        // Ratings use the base ActivityItem. The place comes from resource.place,
                        // while the score stays on the resource. For example, resource.rating 4
                        // gives points 4, and a missing rating drops the item.
                        ActivityItem().apply {
                            this.activityType = activityType
                            this.resourceType = resourceType
                            val clientObject = activityItem.getJsonObject("client") ?: return null
                            currentUser = clientObject.getBoolean("is_me")
                            userName = clientObject.getStringOrEmpty("full_name")
                            val posterObj = activityItem.getJsonObject("resource") ?: return null
                            // A review without a nested "place" object is dropped, since the logo,
                            // name and placeId all come from it.
                            val placeObj = posterObj.getJsonObject("place") ?: return null
                            logoUrl = placeObj.getStringOrEmpty("logo_url")
                            entityName = placeObj.getStringOrEmpty("name")
                            placeId = placeObj.getInt("id") ?: return null
                            updatedAt = activityItem.getLong("created_at") ?: return null
                            points = posterObj.getInt("rating") ?: return null
                        }
                    }
                    else -> {
                        logUnused(activityType, resourceType)
                    }
                }
            }
            else -> {
                // Catches every ResourceType constant without its own branch above. The constant's
                // name is logged and the item is skipped.
                log("Unused resourceType: $resourceType")
                null
            }
        }
    }

}

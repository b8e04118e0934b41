/*
 * Turns one page of the activity-feed JSON into an ActivitiesPage for Gson. The deserializer walks
 * the root "items" array in order and matches each item's resource_type and activity_type strings
 * to enum constants. A nested when on the two enums picks the model class and the JSON keys to
 * copy, then appends the finished model to the page's list. An item that lacks a required value is
 * dropped without a log, and a pair with no branch is logged and dropped. The optional
 * "pagination" object is read last, into a CursorPagination holding the before and after cursors.
 */
package com.symeren.android.data.api.parser

import com.symeren.android.app.log.Logger as L
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.ActivitiesPage
import com.symeren.android.model.activities.ActivityItem
import com.symeren.android.model.activities.ActivityType
import com.symeren.android.model.activities.CheckInActivityModel
import com.symeren.android.model.activities.CommentActivityModel
import com.symeren.android.model.activities.EventActivityItem
import com.symeren.android.model.activities.LikeActivityItem
import com.symeren.android.model.activities.OfferActivityItem
import com.symeren.android.model.activities.PhotoActivityItem
import com.symeren.android.model.activities.PublicProfileActivityModel
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.pagination.CursorPagination
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

/**
 * Holds no state, so one instance can be registered with Gson and used for every page.
 */
class ActivityPageDeserializer : JsonDeserializer<ActivitiesPage> {

  /**
   * Only json is read; type and context are ignored. Malformed structure throws, so the whole page
   * fails to parse, but a bad field inside one item only costs that item.
   */
  override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): ActivitiesPage {
    // The page is built empty and filled in place, so the list and the cursors are the only values
    // this method sets on it.
    val activitiesPage = ActivitiesPage()
    // Models are appended to this list in the same order as the JSON items, so the page's list
    // must accept add.
    val activities = activitiesPage.listOfActivities

    // asJsonObject throws IllegalStateException if the root is an array or a primitive.
    val rootJsonObject = json.asJsonObject
    // The "items" key is required. If it is missing, Gson's get returns null and the call on it
    // throws. If it is not an array, asJsonArray throws.
    val items = rootJsonObject.get("items").asJsonArray

    // Every element must be a JSON object, or asJsonObject throws for the whole page. Inside this
    // lambda, return@forEach ends only the current item and moves on to the next. The lambdas
    // passed to also are inline, so a return@forEach there also leaves the half-filled model
    // behind, and activities.add is never reached.
    items.map { it.asJsonObject }.forEach { item ->
        // Enum constants are matched by name, ignoring case; unknown values give null
        val resourceTypeStr = item.getStringOrEmpty("resource_type")
        // For example, "photo", "Photo" and "PHOTO" all give ResourceType.PHOTO, while "photos"
        // gives null.
        val resourceType = ResourceType.values().firstOrNull { it.name.equals(resourceTypeStr, true) }

        val activityTypeStr = item.getStringOrEmpty("activity_type")
        // A null activityType is not skipped here. Each branch below decides whether null is
        // dropped quietly or logged.
        val activityType = ActivityType.values().firstOrNull { it.name.equals(activityTypeStr, true) }

        // A null resourceType matches no case and reaches the final else, which logs "Unused
        // resourceType: null".
        when (resourceType) {
          ResourceType.EVENT -> {
            // The subject-less when tests each activityType in turn, so a null activityType can
            // only land in the else branch.
            when {
              // Like models store the resource type in feedType, the is_me flag in isSelf, the
              // resource id in itemId and created_at in updatedAt. Comment and check-in models put
              // the same values in resourceType, currentUser, postId or entityId, and resourceId.
              activityType == ActivityType.LIKE -> {
                val event = LikeActivityItem().also {
                  it.activityType = activityType
                  it.feedType = resourceType

                  // The four required values are timestamp, client, resource and the resource id,
                  // plus created_at. If any is absent, the item is skipped at this point. Fields
                  // already assigned on the discarded model have no effect.
                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  // getBoolean is used directly on is_me, with no skip. Only full_name, is_me and
                  // the presence of the client object are read from it.
                  val client = item.getJsonObject("client") ?: return@forEach
                  it.isSelf = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  // For EVENT resources, entityName comes from the resource's "name" and itemId
                  // from the resource's own "id".
                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  it.itemId = resource.getInt("id") ?: return@forEach
                  // created_at is read from the item, not from the resource, and it is the last
                  // required value. A like whose created_at is missing is dropped after every
                  // other field has been filled.
                  it.updatedAt = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }

              // Comment models store the resource "id" in postId and the item's created_at, a
              // Long, in resourceId.
              activityType == ActivityType.COMMENT -> {
                val event = CommentActivityModel().also {
                  it.activityType = activityType
                  it.resourceType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.currentUser = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.postId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  it.resourceId = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }

              // A check-in on an EVENT reuses the comment layout, except that the resource id goes
              // to entityId.
              activityType == ActivityType.CHECKIN -> {
                val event = CheckInActivityModel().also {
                  it.activityType = activityType
                  it.resourceType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.currentUser = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.entityId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  it.resourceId = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }

              else -> {
                // Any other non-null activity type on an EVENT becomes an EventActivityItem, with
                // the same fields and keys as a like.
                val event = EventActivityItem().also {
                  // For an EVENT item with an unrecognized activity_type, this is the quiet skip:
                  // nothing is logged and nothing is added.
                  it.activityType = activityType ?: return@forEach
                  it.feedType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.isSelf = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.itemId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  it.updatedAt = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }

            }
          }

          // ALBUM accepts only LIKE and COMMENT. Anything else, including a null activity type, is
          // logged and dropped.
          ResourceType.ALBUM -> {
            when {
              activityType == ActivityType.LIKE -> {
                val event = LikeActivityItem().also {
                  it.activityType = activityType
                  it.feedType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.isSelf = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  // An album like needs a nested "place" object. Without it the item is skipped,
                  // even if the resource itself has an id.
                  val place = resource.getJsonObject("place") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  // itemId here is the place's id, not the album's, while entityName still comes
                  // from the album resource's "name".
                  it.itemId = place.getInt("id") ?: return@forEach
                  it.updatedAt = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }

              // Album comments are read exactly like event comments. They use the resource's own
              // "id" and need no "place".
              activityType == ActivityType.COMMENT -> {
                val event = CommentActivityModel().also {
                  it.activityType = activityType
                  it.resourceType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.currentUser = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.postId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  it.resourceId = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }

              else -> {
                // Logs the pair, for example "Unused FOLLOW in ALBUM", and adds nothing, so the
                // item vanishes from the page.
                L.error("Unused $activityType in $resourceType")
              }
            }

          }

          // PHOTO accepts only LIKE and COMMENT. Both branches also copy the resource's
          // "thumb_url" into photoUrl.
          ResourceType.PHOTO -> {
            when {
              activityType == ActivityType.LIKE -> {
                // Photo likes use PhotoActivityItem rather than LikeActivityItem, so that the
                // thumbnail can be kept.
                val event = PhotoActivityItem().also {
                  it.activityType = activityType
                  it.feedType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.isSelf = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.itemId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  // thumb_url is read with getStringOrEmpty and, unlike id and created_at, never
                  // causes a skip.
                  it.photoUrl = resource.getStringOrEmpty("thumb_url")
                  it.updatedAt = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }

              activityType == ActivityType.COMMENT -> {
                val event = CommentActivityModel().also {
                  it.activityType = activityType
                  it.resourceType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.currentUser = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.postId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  it.resourceId = item.getLong("created_at") ?: return@forEach
                  // photoUrl is set after the created_at check, so it is copied only on the path
                  // where the comment is kept.
                  it.photoUrl = resource.getStringOrEmpty("thumb_url")
                }
                activities.add(event)
              }

              else -> {
                L.error("Unused $activityType in $resourceType")
              }
            }

          }

          // OFFER has no logged fallback. LIKE and COMMENT get their own models, and any other
          // recognized type becomes an OfferActivityItem.
          ResourceType.OFFER -> {
            when {
              activityType == ActivityType.LIKE -> {
                val event = LikeActivityItem().also {
                  it.activityType = activityType
                  it.feedType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.isSelf = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.itemId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  it.updatedAt = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }

              activityType == ActivityType.COMMENT -> {
                val event = CommentActivityModel().also {
                  it.activityType = activityType
                  it.resourceType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.currentUser = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.postId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  it.resourceId = item.getLong("created_at") ?: return@forEach
                  // Offer comments read thumb_url as well, the same as photo comments.
                  it.photoUrl = resource.getStringOrEmpty("thumb_url")
                }
                activities.add(event)
              }

              else -> {
                val event = OfferActivityItem().also {
                  // As in the EVENT fallback, an unrecognized activity_type on an offer is dropped
                  // without a log.
                  it.activityType = activityType ?: return@forEach
                  it.feedType = resourceType


                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.isSelf = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.itemId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  it.updatedAt = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }
            }
          }

          // NEWS accepts only LIKE and COMMENT, and takes the display name from the resource's
          // "title" instead of "name".
          ResourceType.NEWS -> {
            when {
              activityType == ActivityType.LIKE -> {
                val event = LikeActivityItem().also {
                  it.activityType = activityType
                  it.feedType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.isSelf = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.itemId = resource.getInt("id") ?: return@forEach
                  // A news resource that has only "name" is still kept, because the title is read
                  // with getStringOrEmpty and does not cause a skip.
                  it.entityName = resource.getStringOrEmpty("title")
                  it.updatedAt = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }

              activityType == ActivityType.COMMENT -> {
                val event = CommentActivityModel().also {
                  it.activityType = activityType
                  it.resourceType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.currentUser = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.postId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("title")
                  it.resourceId = item.getLong("created_at") ?: return@forEach
                }
                activities.add(event)
              }

              else -> {
                L.error("Unused $activityType in $resourceType")
              }
            }
          }

          // REVIEW accepts only RATE. Every other activity type is logged and dropped.
          ResourceType.REVIEW -> {
            when {
              activityType == ActivityType.RATE -> {
                // Ratings use the base ActivityItem. Unlike the other branches, the item's
                // timestamp goes to createdAt and created_at goes to updatedAt.
                val event = ActivityItem().also {
                  it.activityType = activityType
                  it.resourceType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.createdAt = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.currentUser = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  // The reviewed place is required. The logo, name and id are all read from
                  // resource.place, not from the review resource.
                  val place = resource.getJsonObject("place") ?: return@forEach
                  it.logoUrl = place.getStringOrEmpty("logo_url")
                  it.entityName = place.getStringOrEmpty("name")
                  it.placeId = place.getInt("id") ?: return@forEach

                  it.updatedAt = item.getLong("created_at") ?: return@forEach
                  // rating is the last required value. A review without it is dropped even after
                  // every other field has been set.
                  it.points = resource.getInt("rating") ?: return@forEach
                }
                activities.add(event)
              }

              else -> {
                L.error("Unused $activityType in $resourceType")
              }
            }
          }

          // CLIENT accepts any recognized activity type without a nested when, so each such pair
          // becomes a PublicProfileActivityModel.
          ResourceType.CLIENT -> {
            val event = PublicProfileActivityModel().also {
              // Here a null activity type is skipped quietly, the same as in the EVENT and OFFER
              // fallbacks.
              it.activityType = activityType ?: return@forEach
              it.resourceType = resourceType

              val timestamp = item.getLong("timestamp") ?: return@forEach
              it.timestamp = timestamp

              // In this branch created_at is checked before client and resource. An item missing
              // it is skipped before either object is looked up.
              it.resourceId = item.getLong("created_at") ?: return@forEach

              val client = item.getJsonObject("client") ?: return@forEach
              it.userName = client.getStringOrEmpty("full_name")
              it.currentUser = client.getBoolean("is_me")

              val resource = item.getJsonObject("resource") ?: return@forEach
              it.userId = resource.getInt("id") ?: return@forEach
              // The profile's name and avatar come from the target resource's "full_name" and
              // "avatar_url". The acting client's full_name goes to userName.
              it.entityName = resource.getStringOrEmpty("full_name")
              it.avatarUrl = resource.getStringOrEmpty("avatar_url")
            }
            activities.add(event)
          }

          // PLACE accepts only FOLLOW. Other types are logged and dropped.
          ResourceType.PLACE -> {
            when {
              activityType == ActivityType.FOLLOW -> {
                // A follow reuses CheckInActivityModel. The place id goes to entityId and
                // created_at goes to resourceId.
                val event = CheckInActivityModel().also {
                  it.activityType = activityType
                  it.resourceType = resourceType

                  val timestamp = item.getLong("timestamp") ?: return@forEach
                  it.timestamp = timestamp

                  val client = item.getJsonObject("client") ?: return@forEach
                  it.currentUser = client.getBoolean("is_me")
                  it.userName = client.getStringOrEmpty("full_name")

                  val resource = item.getJsonObject("resource") ?: return@forEach
                  it.entityId = resource.getInt("id") ?: return@forEach
                  it.entityName = resource.getStringOrEmpty("name")
                  it.resourceId = item.getLong("created_at") ?: return@forEach
                  // logo_url is copied last and never causes a skip.
                  it.logoUrl = resource.getStringOrEmpty("logo_url")
                }
                activities.add(event)
              }

              else -> {
                // For example, a "checkin" on a "place" is logged as "Unused CHECKIN in PLACE" and
                // not added.
                L.error("Unused $activityType in $resourceType")
              }
            }

          }

          else -> L.error("Unused resourceType: $resourceType")
        }
      }

    // Pagination is read only after every item has been processed. An item skipped earlier does
    // not affect the cursors.
    val paginationJson = rootJsonObject.getJsonObject("pagination")

    // Without a "pagination" object, cursorPagination is not assigned here at all.
    if (paginationJson != null) {
      activitiesPage.cursorPagination = CursorPagination().also {
        // getLong returns a nullable Long, so a missing "before" or "after" leaves that cursor
        // null instead of skipping the pagination object.
        it.cursorBefore = paginationJson.getLong("before")
        it.cursorAfter = paginationJson.getLong("after")
      }
    }

    // The returned page can have fewer entries than "items" had, or none at all, if every item was
    // skipped or logged.
    return activitiesPage
  }
}

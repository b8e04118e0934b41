/*
 * Builds a DiscoverDataList from a discover-feed JSON object for Gson. It reads the "ads" array
 * into one AdBlock and the "sections" array into Section objects. Each section's "resources" are
 * sent to one of five private parsers, chosen by the section's "resource_type". A required field
 * that is missing or null throws IllegalArgumentException from requireNotNull, which aborts the
 * whole response. Optional fields default to 0 or to whatever getStringOrEmpty yields. The ad
 * block goes into the output before the sections, and only when it holds at least one ad.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.symeren.android.data.api.response.DiscoverDataList
import com.symeren.android.model.base.Ad
import com.symeren.android.model.base.AdBlock
import com.symeren.android.model.base.ModelMarker
import com.symeren.android.model.base.Section
import com.symeren.android.model.feed.ContentType
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.OfferSummary
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.filter.Category
import com.symeren.android.model.place.Business
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

/**
 * The class holds no fields, and every call to deserialize builds new model objects, so one
 * instance can handle any number of responses.
 */
internal class FeedResponseDeserializer : JsonDeserializer<DiscoverDataList> {

    /**
     * Builds an event item and requires id, created_at and start_at to be present. The publisher
     * is optional, and inside it a missing id falls back to 0 rather than throwing.
     */
    private fun parseEvent(obj: JsonObject): FeedEvent {
        return FeedEvent().apply {
            id = requireNotNull(obj.getInt("id")) { "Event's id is 0" }
            resourceType = ResourceType.EVENT
            name = obj.getStringOrEmpty("name")
            subtitle = obj.getStringOrEmpty("type")
            viewCountRaw = obj.getInt("comments_count") ?: 0
            tags = obj.getJsonArray("tags")?.map { it.asString }
            // A missing "tags" array leaves tags null rather than empty, and each element must be
            // a JSON string.
            placeName = obj.getStringOrEmpty("place_name")
            imageUrl = obj.getStringOrEmpty("cover_url")
            createdAt = requireNotNull(obj.getLong("created_at")) { "Created date id is 0" }
            startTime = requireNotNull(obj.getLong("start_at")) { "Started date id is 0" }
            detailUrl = obj.getStringOrEmpty("share_url")
            validUntil = obj.getLong("end_at") ?: 0
            obj.getJsonObject("publisher")?.let { publisher ->
                author = Business().apply {
                    businessId = publisher.getInt("id") ?: 0
                    name = publisher.getStringOrEmpty("name")
                    logoUrl = publisher.getStringOrEmpty("logo_url")
                }
            }
            // The ticket status string is compared case-insensitively against the enum constant
            // names. If no constant matches, including when the field is absent, requireNotNull
            // throws and the whole feed fails to parse.
            ticketButtonStatus = requireNotNull(TicketButtonStatus.values()
                .find { it.name.equals(obj.getStringOrEmpty("tickets_status"), ignoreCase = true) }) {
                "Unsupported ticket status"
            }
            likeCountRaw = obj.getInt("likes_count") ?: 0
            dislikedFlag = obj.getBoolean("is_liked")
            likedFlag = isDisliked
        }
    }

    /**
     * Unlike the other parsers, the album's own id is not required. A missing id is assigned as
     * null, and so is a missing created_at or event_created_at.
     */
    private fun parseAlbum(obj: JsonObject): FeedResource {
        return FeedResource().apply {
            id = obj.getInt("id")
            caption = obj.getStringOrEmpty("name")
            type = ResourceType.ALBUM
            positionValue = obj.getInt("comments_count") ?: 0
            createdAt = obj.getLong("created_at")
            updatedAt = obj.getLong("event_created_at")
            // event_start_at falls back to 0 when missing, while the two other timestamps above
            // keep their null.
            timestamp = obj.getLong("event_start_at") ?: 0
            coverUrl = obj.getStringOrEmpty("share_url")
            obj.getJsonArray("photos")?.forEach { ph ->
                val photo = ph.asJsonObject
                // photos without an id are skipped
                photo.getInt("id")?.let { photoId ->
                    photos.add(
                        OfferSummary().apply {
                            id = photoId
                            name = photo.getStringOrEmpty("thumb_url")
                            type = photo.getStringOrEmpty("detail_url")
                            description = photo.getStringOrEmpty("share_url")
                            // An album photo that has an id must also carry both count fields.
                            // Missing either one throws, even though photos without an id are
                            // quietly skipped.
                            likesCount = requireNotNull(photo.getInt("comments_count")) {
                                "Comments count is null"
                            }
                            isActive = photo.getBoolean("is_liked")
                            isLiked = isActive
                            commentsCount = requireNotNull(photo.getInt("likes_count")) { "Likes count is null" }
                        }
                    )
                }
            }

            // The place object itself is optional. When it is present, its id is mandatory.
            obj.getJsonObject("place")?.let { place ->
                val placeId = requireNotNull(place.getInt("id")) { "Place id is null" }
                venue = Business().apply {
                    businessId = placeId
                    name = place.getStringOrEmpty("name")
                    logoUrl = place.getStringOrEmpty("logo_url")
                }
            }

            time = obj.getStringOrEmpty("event_place_name")
            order = obj.getInt("photos_count")
            likeTotal = obj.getInt("likes_count") ?: 0
            likedState = obj.getBoolean("is_liked")
            selectedState = isFollowed
        }
    }

    /**
     * Builds a place item for PLACE sections and requires the id. price_level defaults to 0.
     */
    private fun parsePlace(obj: JsonObject): Business {
        return Business().apply {
            businessId = requireNotNull(obj.getInt("id")) { "Place's id is 0" }
            name = obj.getStringOrEmpty("name")
            priceLevel = obj.getInt("price_level") ?: 0
            // Only each category's name is read, and every entry in the array is appended in
            // order.
            obj.getJsonArray("categories")?.forEach {
                val category = it.asJsonObject
                categories += Category().apply {
                        name = category.getStringOrEmpty("name")
                    }
            }
            logoUrl = obj.getStringOrEmpty("logo_url")
            backgroundUrl = obj.getStringOrEmpty("background_url")
            // Indexing the object directly, instead of going through the helper getters, makes
            // is_followed and rating mandatory. An absent key makes the asBoolean or asDouble call
            // fail with an exception, not with a default.
            followed = obj["is_followed"].asBoolean
            following = isFollowed
            rating = obj["rating"].asDouble
            shareUrl = obj.getStringOrEmpty("share_url")
        }
    }

    /**
     * Builds an offer item with a required id. The place follows the same optional-object,
     * required-id rule as albums.
     */
    private fun parseOffer(obj: JsonObject): Offer {
        return Offer().apply {
            id = requireNotNull(obj.getInt("id")) { "Offer's id is null" }
            feedType = ResourceType.OFFER
            name = obj.getStringOrEmpty("name")
            deal = obj.getStringOrEmpty("deal")
            description = obj.getStringOrEmpty("description")
            schedule = obj.getStringOrEmpty("subtitle")
            type = obj.getStringOrEmpty("offer_type")
            isActive = obj.getBoolean("is_active")
            createdAt = obj.getLong("created_at") ?: 0
            coverUrl = obj.getStringOrEmpty("cover_url")
            shareUrl = obj.getStringOrEmpty("share_url")
            likesCountRaw = obj.getInt("likes_count") ?: 0
            likedState = obj.getBoolean("is_liked")
            localLikedState = isLiked

            obj.getJsonObject("place")?.let { place ->
                val placeId = requireNotNull(place.getInt("id")) { "Place's id is null" }
                this.place = Business().apply {
                    businessId = placeId
                    name = place.getStringOrEmpty("name")
                    logoUrl = place.getStringOrEmpty("logo_url")
                }
            }

            // Tags are assigned only from a non-empty array, so both an empty and a missing array
            // leave listOfTags at its initial value.
            obj.getJsonArray("tags")?.let {
                if (it.size() > 0) {
                    listOfTags = it.map { tag ->
                        tag.asString
                    }
                }
            }

            hash = obj.getStringOrEmpty("code")
            setAmount(obj.getInt("amount") ?: 0)
            price = obj.getInt("total_price") ?: 0
        }
    }

    /**
     * News is the strictest parser. The id, the content object, the place object, the place's id
     * and created_at are all required.
     */
    private fun parseNews(obj: JsonObject): FeedNews {
        return FeedNews().apply {
            id = requireNotNull(obj.getInt("id")) { "News's id is 0" }
            name = obj.getStringOrEmpty("title")
            resourceType = ResourceType.NEWS
            viewCountRaw = obj.getInt("comments_count") ?: 0
            likeCountRaw = obj.getInt("likes_count") ?: 0
            description = obj.getStringOrEmpty("short_description")
            // An unmatched or missing content_type leaves contentType null instead of throwing,
            // unlike the event ticket status.
            contentType = ContentType.values()
                .find { it.name.equals(obj.getStringOrEmpty("content_type"), ignoreCase = true) }
            val content = requireNotNull(obj.getJsonObject("content")) { "Content is null" }
            previewUrl = content.getStringOrEmpty("preview_url")
            fileUrl = content.getStringOrEmpty("file_url")
            val newsPlace = requireNotNull(obj.getJsonObject("place")) { "Place is null" }
            val placeId = requireNotNull(newsPlace.getInt("id")) { "Place's id is null" }
            author = Business().apply {
                businessId = placeId
                name = newsPlace.getStringOrEmpty("name")
                logoUrl = newsPlace.getStringOrEmpty("logo_url")
            }
            publishedAt = requireNotNull(obj.getLong("created_at")) { "Created date is null" }
            shareUrl = obj.getStringOrEmpty("share_url")
            dislikedFlag = obj.getBoolean("is_liked")
            likedFlag = isDisliked
        }
    }

    /**
     * The top-level element must be a JSON object with both "ads" and "sections" arrays. If either
     * is missing, the asJsonArray call fails before any model is returned.
     */
    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): DiscoverDataList {
        return DiscoverDataList().apply {
            val adBlock = AdBlock()
            val obj = json.asJsonObject

            // Every ad element must be an object with an id. Otherwise requireNotNull throws for
            // the whole response.
            obj["ads"].asJsonArray
                .map { it.asJsonObject }
                .forEach { adObj ->
                    val id = requireNotNull(adObj.getInt("id")) { "Ad's id is 0" }
                    val title = adObj.getStringOrEmpty("title")
                    val text = adObj.getStringOrEmpty("text")
                    val type = ResourceType.values()
                        .find { it.name.equals(adObj.getStringOrEmpty("resource_type"), true) }
                    val resourceId = adObj.getInt("resource_id")
                    val coverUrl = adObj.getStringOrEmpty("cover_url")
                    val createdAt = adObj.getLong("created_at") ?: 0
                    // An ad whose resource_type names no ResourceType, or whose resource_id is
                    // missing, is dropped silently rather than failing.
                    if (type != null && resourceId != null) {
                        val ad = Ad(id, title, text, type, resourceId, coverUrl, createdAt)
                        adBlock.ads.add(ad)
                    }
                }

            val sectionList = ArrayList<Section>()
            obj["sections"].asJsonArray
                .map { it.asJsonObject }
                .forEach { section ->
                    val id = requireNotNull(section.getInt("id")) { "Section's id is 0" }
                    val title = section.getStringOrEmpty("title")
                    // The section type is matched case-insensitively, so a value written as the
                    // lowercase form of a constant name picks that constant.
                    val type = ResourceType.values()
                        .find { it.name.equals(section.getStringOrEmpty("resource_type"), true) }
                    // A section with an unrecognised type is skipped entirely, along with all its
                    // resources.
                    if (type != null) {
                        val list = ArrayList<ModelMarker>()

                        // "resources" must be present as an array of objects, and each element
                        // goes to the parser for the section's single type.
                        section.getAsJsonArray("resources")
                            .map { it.asJsonObject }
                            .forEach { obj ->
                                val any = when (type) {
                                    ResourceType.ALBUM -> parseAlbum(obj)
                                    ResourceType.EVENT -> parseEvent(obj)
                                    ResourceType.OFFER -> parseOffer(obj)
                                    ResourceType.PLACE -> parsePlace(obj)
                                    ResourceType.NEWS -> parseNews(obj)
                                    else -> null
                                }
                                if (any != null) {
                                    list.add(any)
                                }
                            }

                        // A section whose resources all produced null is left out, so empty
                        // sections never reach the output.
                        if (list.isNotEmpty()) {
                            sectionList.add(Section(id, title, type, list))
                        }
                    }
                }

            // The order here fixes the output layout. For example, two valid ads and three
            // sections where the second one ends up empty give [adBlock, section1, section3]. With
            // no valid ads the result is just [section1, section3].
            if (adBlock.ads.isNotEmpty()) {
                discoverData.add(adBlock)
            }
            discoverData.addAll(sectionList)
        }
    }
}

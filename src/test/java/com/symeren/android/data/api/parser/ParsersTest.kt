/*
 * Parses server JSON with the exact Gson that ApiHelper builds, reached by calling buildGson
 * through reflection, and checks the resulting pages and models field by field. Each test mixes
 * complete items with malformed or unknown ones. The assertions therefore fix both the
 * key-to-field mapping and which items get dropped. Several asserts record JSON keys that land in
 * differently named model fields, such as comments counts or lat and lng. The screens read those
 * fields, so changing the mapping changes what they show.
 */
package com.symeren.android.data.api.parser

import com.google.gson.Gson
import com.symeren.android.AppRun
import com.symeren.android.data.api.ApiHelper
import com.symeren.android.data.api.response.EventsAndClustersPage
import com.symeren.android.data.api.response.FeedPage
import com.symeren.android.data.api.response.IntPair
import com.symeren.android.data.api.response.InviteNotificationsPage
import com.symeren.android.data.api.response.MapClustersResponse
import com.symeren.android.data.api.response.NotificationsPage
import com.symeren.android.data.api.response.PlacesPage
import com.symeren.android.R
import com.symeren.android.model.activities.ActivityType
import com.symeren.android.model.feed.ContentType
import com.symeren.android.model.feed.FeedEvent
import com.symeren.android.model.feed.FeedNews
import com.symeren.android.model.feed.FeedResource
import com.symeren.android.model.feed.Offer
import com.symeren.android.model.feed.ResourceType
import com.symeren.android.model.feed.TicketButtonStatus
import com.symeren.android.model.notifications.notifications.FeedNotification
import com.symeren.android.model.notifications.notifications.IconPosition
import com.symeren.android.model.notifications.notifications.IconResource
import com.symeren.android.model.notifications.notifications.NotificationItem2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Server JSON read through the Gson that ApiHelper builds, checked as the screens read the models. */
@RunWith(RobolectricTestRunner::class)
class ParsersTest {

    /**
     * Lazy, so the application and its ApiHelper are built only when a test first parses.
     * setAccessible lets buildGson be invoked whatever its visibility.
     */
    private val gson: Gson by lazy {
        ApiHelper::class.java.getDeclaredMethod("buildGson").run { isAccessible = true; invoke(AppRun.app.apiHelper) } as Gson
    }

    /**
     * The reified type supplies the target class, so parse<FeedPage>(json) reads the JSON into a
     * FeedPage.
     */
    private inline fun <reified T> parse(json: String): T = gson.fromJson(json, T::class.java)

    @Test
    fun feedPageKeepsKnownCompleteItemsInOrderWithItsCursors() {
        // One publisher/place object, inserted into several items through string templates.
        val place = """{"id": 5, "name": "Blue Note", "logo_url": "logo.png"}"""
        // Eight items go in and four come out. Dropped: the event with tickets_status sold_out,
        // the news without place, the review type, and the event with no item object.
        val page = parse<FeedPage>("""{"items": [
            {"type": "event", "item": {"id": 11, "name": "Jazz Night", "type": "Concert", "comments_count": 3,
                "likes_count": 7, "is_liked": true, "tags": ["jazz", "live"], "place_name": "Blue Note",
                "created_at": 1700000000, "start_at": 1700100000, "publisher": $place, "tickets_status": "available"}},
            {"type": "offer", "item": {"id": 21, "name": "Two for one", "deal": "2x1", "comments_count": 1,
                "likes_count": 4, "tags": [], "place": $place, "total_price": 30}},
            {"type": "album", "item": {"id": 31, "name": "Friday", "comments_count": 2, "likes_count": 9,
                "photos_count": 12, "event_start_at": 1700100000, "place": $place,
                "photos": [{"id": 1, "thumb_url": "t1.png", "comments_count": 0, "likes_count": 1}, {"thumb_url": "no-id.png"}]}},
            {"type": "news", "item": {"id": 41, "title": "We open", "likes_count": 2, "content_type": "photo",
                "content": {"preview_feed_url": "p.png"}, "place": $place, "created_at": 1700000000}},
            {"type": "event", "item": {"id": 12, "name": "Unknown status", "tags": [], "created_at": 1, "start_at": 2,
                "tickets_status": "sold_out"}},
            {"type": "news", "item": {"id": 42, "title": "No place", "content": {}, "created_at": 1}},
            {"type": "review", "item": {"id": 51}},
            {"type": "event"}
        ], "pagination": {"before": 1699990000, "after": null}}""")

        // Pairs each kept item's class name with its id, so order and type are checked together.
        // The else branch gives 0, which can never match.
        assertEquals(listOf("FeedEvent" to 11, "Offer" to 21, "FeedResource" to 31, "FeedNews" to 41), page.items.map {
            it.javaClass.simpleName to when (it) {
                is FeedEvent -> it.id; is Offer -> it.id; is FeedResource -> it.id; is FeedNews -> it.id; else -> 0 }
        })
        val event = page.items[0] as FeedEvent
        // likes_count 7 is read into likeTotal and comments_count 3 into viewCount.
        assertEquals(listOf(7, 3), listOf(event.likeTotal, event.viewCount))   // likes text, comments text
        // is_liked true sets isLiked, and isDisliked is asserted to hold that same value.
        assertTrue(event.isLiked && event.isDisliked == event.isLiked)
        // The tickets_status string available maps to TicketButtonStatus.AVAILABLE.
        assertEquals(TicketButtonStatus.AVAILABLE, event.ticketButtonStatus)
        assertEquals("Blue Note", event.author?.name)
        val offer = page.items[1] as Offer
        assertEquals(listOf("Two for one", "2x1", "Blue Note"), listOf(offer.name, offer.deal, offer.place?.name))
        val album = page.items[2] as FeedResource
        // The album keeps only the photo that has an id; thumb_url is read into name.
        assertEquals(listOf("t1.png"), album.photos.map { it.name })
        // likes_count 9, comments_count 2 and photos_count 12 are read into likeTotal,
        // positionValue and order respectively.
        assertEquals(listOf(9, 2, 12), listOf(album.likeTotal, album.positionValue, album.order))
        val news = page.items[3] as FeedNews
        // The news title is read into name, and content.preview_feed_url into previewUrl.
        assertEquals(listOf("We open", "p.png", "Blue Note"), listOf(news.name, news.previewUrl, news.author?.name))
        assertEquals(ContentType.PHOTO, news.contentType)
        // pagination.before becomes cursorBefore as a Long, and the JSON null for after leaves
        // cursorAfter null.
        assertEquals(1699990000L, page.cursorPagination.cursorBefore)
        assertNull(page.cursorPagination.cursorAfter)
    }

    @Test
    fun feedItemsWithoutTagsOrWithNullTagsStayOnThePage() {
        // A missing tags key or an explicit null tags must not cause an item to be dropped, unlike
        // the incomplete items of the previous test.
        val page = parse<FeedPage>("""{"items": [
            {"type": "event", "item": {"id": 11, "name": "No tags", "created_at": 1, "start_at": 2, "tickets_status": "available"}},
            {"type": "offer", "item": {"id": 21, "name": "Null tags", "deal": "2x1", "tags": null, "total_price": 30}}
        ], "pagination": {}}""")
        assertEquals(listOf("No tags", "Null tags"), page.items.map { (it as? FeedEvent)?.name ?: (it as Offer).name })
    }

    @Test
    fun invitesPageReadsPlaceAndEventInvitesAndDropsIncompleteOnes() {
        // Each highlight names a phrase found inside the title text.
        val title = """{"text": "Sam invited you to Blue Note", "highlights": [{"phrase": "Sam"}, {"phrase": "Blue Note"}]}"""
        // The second reward highlight has an icon but no phrase.
        val reward = """{"text": "Accept and Sam gets 20 bonuses",
            "highlights": [{"phrase": "20", "icon": "unightcoin", "position": "suffix"}, {"icon": "unightcoin"}]}"""
        val page = parse<InviteNotificationsPage>("""{"items": [
            {"id": 7, "resource_type": "place", "created_at": 100, "timestamp": 200, "title": $title, "reward": $reward,
                "inviter": {"id": 2, "avatar_url": "a.png"},
                "resource": {"id": 5, "name": "Blue Note", "rating": 4.5, "price_level": 2}},
            {"id": 8, "resource_type": "event", "created_at": 110, "timestamp": 210, "title": $title,
                "inviter": {"id": 3}, "resource": {"id": 11, "name": "Jazz Night", "start_at": 1700100000, "place_name": "Blue Note"}},
            {"id": 9, "resource_type": "place", "created_at": 120, "timestamp": 220, "title": $title,
                "resource": {"id": 6, "name": "No inviter", "rating": 4.0, "price_level": 1}},
            {"id": 10, "resource_type": "client", "created_at": 130, "timestamp": 230, "title": $title}
        ], "pagination": {"before": 200, "after": 210}}""")

        // Of the four invites, the place invite without an inviter and the one with resource_type
        // client are dropped.
        assertEquals(2, page.invites.size)
        // Place invites parse to FeedNotification and event invites to NotificationItem2.
        val place = page.invites[0] as FeedNotification
        // Accept/decline send typeCode with the place id; the list is ordered by timestamp.
        assertEquals(listOf(7, 5, 2), listOf(place.getTypeCode(), place.place.businessKey, place.user.userId))
        // getTimestamp reads timestamp (200), not created_at (100).
        assertEquals(200L, place.getTimestamp())
        // The rating is compared through toString, so 4.5 must come back as the Double 4.5.
        assertEquals(listOf("Blue Note", "4.5"), listOf(place.place.name, place.place.rating.toString()))
        assertEquals(listOf("Sam", "Blue Note"), place.highlightTitleStrings)
        // Only the highlight that has a phrase survives. Its icon and position strings become
        // IconResource.UNIGHTCOIN and IconPosition.SUFFIX.
        assertEquals(listOf(Triple("20", IconResource.UNIGHTCOIN, IconPosition.SUFFIX)),
                place.rewardHighlights.map { Triple(it.phrase, it.icon, it.position) })
        val event = page.invites[1] as NotificationItem2
        // For the event invite, the invite id 8 goes to notificationKey, the resource id 11 to
        // placeId, and the inviter id 3 to userId.
        assertEquals(listOf(8, 11, 3), listOf(event.notificationKey, event.placeId, event.user.userId))
        // timestamp 210 is read as the invite time, and the resource's start_at as eventTime.
        assertEquals(listOf(210L, 1700100000L), listOf(event.getTimestamp(), event.eventTime))
        assertEquals(listOf("Jazz Night", "Blue Note"), listOf(event.eventName, event.placeName))
        // Both cursors are set here, before 200 and after 210.
        assertEquals(listOf(200L, 210L), listOf(page.cursorPagination.cursorBefore, page.cursorPagination.cursorAfter))
    }

    @Test
    fun placeListReadsEachPlaceWithItsFollowersAndMaxOffset() {
        val page = parse<PlacesPage>("""{"items": [
            {"id": 5, "name": "Blue Note", "price_level": 3, "categories": [{"id": 1, "name": "Bar"}, {"name": "Club"}],
                "logo_url": "logo.png", "background_url": "bg.png", "is_followed": true, "rating": 4.5, "share_url": "s",
                "followers": [{"id": 2, "full_name": "Sam Lee", "avatar_url": "a.png"}, {"id": 3, "full_name": "Kim"}]},
            {"id": 6, "name": "Red Room", "price_level": 1, "is_followed": false, "rating": 3.0, "followers": []}
        ], "pagination": {"max_offset": 40}}""")

        // Each item's id becomes businessKey, and both places are kept, even the second with an
        // empty followers list.
        assertEquals(listOf(5, 6), page.listOfPlaces.map { it.businessKey })
        val place = page.listOfPlaces[0]
        // Both categories are kept, including the one without an id. Feed photos without an id, by
        // contrast, were dropped.
        assertEquals(listOf("Blue Note", "Bar", "Club"), listOf(place.name) + place.categories.map { it.name })
        // price_level 3 is read into priceLevel; it is turned into a Double only so it fits one
        // list with rating.
        assertEquals(listOf(3.toDouble(), 4.5), listOf(place.priceLevel.toDouble(), place.rating))
        // The follow button shows the parsed state while followed == following.
        assertTrue(place.followed && place.following)
        // is_followed false leaves both followed and following false.
        assertTrue(!page.listOfPlaces[1].followed && !page.listOfPlaces[1].following)
        // full_name is read into name, and the follower without avatar_url is still kept.
        assertEquals(listOf("Sam Lee", "Kim"), place.followers.map { it.name })
        // pagination.max_offset becomes offsetPagination.maxOffset.
        assertEquals(40, page.offsetPagination.maxOffset)
    }

    @Test
    fun mapDataPutsMarkersAndClusterBoundsWhereTheMapsReadThem() {
        // One cluster object, reused for both the places map and the events map.
        val cluster = """{"lat": 31.25, "lng": 121.45, "count": 3, "prefix": "wtw3",
            "sw_lat": 31.2, "sw_lng": 121.4, "ne_lat": 31.3, "ne_lng": 121.5}"""
        val point = """{"id": 5, "name": "Blue Note", "rating": 4.5, "lat": 31.23, "lng": 121.47}"""

        // PlacesMapActivity: place marker LatLng(longitude, latitude), cluster marker LatLng(latitude, longitude),
        // zoom bounds LatLng(south, west)..LatLng(north, east).
        val places = parse<MapClustersResponse>("""{"clusters": [$cluster], "places": [$point]}""")
        // single() also asserts that exactly one place was read.
        val place = places.listOfPlaces.single()
        // lat 31.23 is read into longitude and lng 121.47 into latitude. LatLng(longitude,
        // latitude), as given above, therefore gets latitude first.
        assertEquals(Pair(31.23, 121.47), Pair(place.longitude, place.latitude))
        var c = places.listOfClusters.single()
        // count 3 is read into zoomLevel.
        assertEquals(listOf(31.25, 121.45, 3.0), listOf(c.latitude, c.longitude, c.zoomLevel.toDouble()))
        // The places cluster reads sw_lat into south, sw_lng into west, ne_lat into north and
        // ne_lng into east.
        assertEquals(listOf(31.2, 121.4, 31.3, 121.5), listOf(c.south, c.west, c.north, c.east))

        // EventsMapActivity: event marker LatLng(longitude, latitude), bounds LatLng(east, west)..LatLng(north, south).
        val events = parse<EventsAndClustersPage>("""{"clusters": [$cluster], "events": [$point]}""")
        val event = events.listOfEvents.single()
        // Events use the same lat and lng mapping as places.
        assertEquals(Pair(31.23, 121.47), Pair(event.longitude, event.latitude))
        c = events.listOfClusters.single()
        assertEquals(listOf(31.25, 121.45, "wtw3"), listOf(c.latitude, c.longitude, c.prefix))
        // The events cluster reads sw_lat into east, sw_lng into west, ne_lat into north and
        // ne_lng into south. So LatLng(east, west) is the south-west corner and LatLng(north,
        // south) the north-east one.
        assertEquals(listOf(31.2, 121.4, 31.3, 121.5), listOf(c.east, c.west, c.north, c.south))
    }

    @Test
    fun friendsActivityAndCountsGiveRowsTargetsCursorAndBadges() {
        // A client fragment without braces, spliced into the items below.
        val client = """"client": {"id": 2, "full_name": "Sam Lee", "avatar_url": "a.png"}"""
        // Only the first item survives. The second has an unknown activity_type (dance), the third
        // an unknown resource type (planet), and the fourth has no client.
        val page = parse<NotificationsPage>("""{"items": [
            {"id": 31, "activity_type": "follow", "timestamp": 500, "created_at": 400, "resource": {"type": "place", "id": 5},
                $client, "subtitle": "Blue Note", "small_image_url": "s.png"},
            {"id": 32, "activity_type": "dance", "timestamp": 501, "created_at": 401, "resource": {"type": "place", "id": 5}, $client},
            {"id": 33, "activity_type": "like", "timestamp": 502, "created_at": 402, "resource": {"type": "planet", "id": 5}, $client},
            {"id": 34, "activity_type": "like", "timestamp": 503, "created_at": 403, "resource": {"type": "event", "id": 6}}
        ], "pagination": {"before": 31, "after": null}}""")

        // The row: actor's first name, verb, subtitle; a tap opens the target; a push fetches after the top sequence.
        val row = page.notifications.single()
        // The activity id 31 is read into sequence, the resource id 5 into targetId, and the
        // client id 2 into actor.userId.
        assertEquals(listOf(31, 5, 2), listOf(row.sequence, row.targetId, row.actor.userId))
        assertEquals(Pair(ActivityType.FOLLOW, ResourceType.PLACE), Pair(row.activityType, row.resourceType))
        assertEquals(listOf("Blue Note", "s.png"), listOf(row.subtitle, row.smallImageUrl))
        // Full name Sam Lee gives the leading Sam, followed by the follow text from resources.
        assertTrue(row.buildMessage(AppRun.app).toString().startsWith("Sam " + AppRun.app.getString(R.string.text_started_to_follow)))
        // timestampSeconds reads created_at (400), not timestamp (500), unlike the invites, which
        // read timestamp.
        assertEquals(400L, row.timestampSeconds)
        assertEquals(31L, page.cursorPagination.cursorBefore)
        assertNull(page.cursorPagination.cursorAfter)

        // Feed toolbar: first = new friends' activity (the dot), second = pending invitations (the counter).
        val counts = parse<IntPair>("""{"notifications_count": 3, "invitations_count": 1}""")
        // notifications_count is read into first and invitations_count into second.
        assertEquals(Pair(3, 1), Pair(counts.first, counts.second))
    }
}

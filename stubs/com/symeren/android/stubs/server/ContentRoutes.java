/*
 * Part of the stand-in for the app's backend (see StandInServer): the content endpoints (feed, discover, places,
 * events, offers, news, albums and photos, explore lists with their filters, search, the maps and their
 * clusters, news pages and images).
 */
package com.symeren.android.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;

import static com.symeren.android.stubs.server.Json.arr;
import static com.symeren.android.stubs.server.Json.b;
import static com.symeren.android.stubs.server.Json.d;
import static com.symeren.android.stubs.server.Json.i;
import static com.symeren.android.stubs.server.Json.ints;
import static com.symeren.android.stubs.server.Json.l;
import static com.symeren.android.stubs.server.Json.o;
import static com.symeren.android.stubs.server.Json.obj;
import static com.symeren.android.stubs.server.Json.s;
import static com.symeren.android.stubs.server.Json.strings;

final class ContentRoutes {
    private final Store store;

    ContentRoutes(StandInServer server, Store store) {
        this.store = store;
        server.on("GET", "discover", this::discover);
        server.on("GET", "feed", this::feed);
        server.on("GET", "places/{id}", this::placeDetails);
        server.on("GET", "places/{id}/events", c -> page(c, "events", "place_id", this::byStart));
        server.on("GET", "places/{id}/albums", c -> page(c, "albums", "place_id", null));
        server.on("GET", "places/{id}/offers", c -> page(c, "offers", "place_id", null));
        server.on("GET", "places/{id}/news", c -> page(c, "news", "place_id", null));
        server.on("GET", "places/recommended", this::recommendedPlaces);
        server.on("GET", "events/{eventId}", this::eventDetails);
        server.on("GET", "events/{id}/albums", c -> page(c, "albums", "event_id", null));
        server.on("GET", "events/{id}/offers", c -> page(c, "offers", "event_id", null));
        server.on("GET", "events/{id}/news", c -> page(c, "news", "event_id", null));
        server.on("GET", "news/{id}", c -> store.newsJson(store.need("news", c.id(), "news"), c.viewer()));
        server.on("GET", "news/{id}/body", this::newsBody);
        server.on("GET", "offers/{id}", c -> store.offerJson(store.need("offers", c.id(), "offer"), c.viewer()));
        server.on("GET", "albums/{id}/photos", this::photos);
        server.on("GET", "photos/{id}", c -> store.photoJson(store.need("photos", c.id(), "photo"), c.viewer()));
        server.on("GET", "explore/settings", c -> o("categories", store.list("categories"), "price_levels", arr(store.data, "price_levels")));
        server.on("GET", "explore/places", c -> store.offsetPage(places(c, null), c.queryInt("offset")));
        server.on("GET", "explore/places/search", c -> store.offsetPage(places(c, c.query("query")), c.queryInt("offset")));
        server.on("GET", "explore/events", c -> store.offsetPage(events(c.viewer(), c.queryBool("filters[open_now]"), null), c.queryInt("offset")));
        server.on("GET", "explore/events/search", c -> store.offsetPage(events(c.viewer(), false, c.query("query")), c.queryInt("offset")));
        server.on("GET", "explore/offers", c -> store.offsetPage(offers(c.viewer(), c.queryBool("filters[open_now]"), null), c.queryInt("offset")));
        server.on("GET", "explore/offers/search", c -> store.offsetPage(offers(c.viewer(), false, c.query("query")), c.queryInt("offset")));
        server.on("GET", "explore/places/map", c -> map(c, places(c, null), "places"));
        server.on("GET", "explore/events/map", c -> map(c, eventVenues(c.viewer(), c.queryBool("filters[open_now]")), "events"));
        server.on("GET", "explore/places/cluster/{prefix}", c -> inCell(places(c, null), c.var("prefix")));
        server.on("GET", "explore/events/cluster/{prefix}", c -> inCell(eventVenues(c.viewer(), c.queryBool("filters[open_now]")), c.var("prefix")));
    }

    private Comparator<JsonObject> byStart(JsonObject viewer) {
        return Comparator.comparingLong(e -> l(e, "start_at"));
    }

    interface Order {
        Comparator<JsonObject> of(JsonObject viewer);
    }

    /** The records of a place or an event (newest first, or by the given order), one offset page. */
    private Object page(Call c, String collection, String owner, Order order) {
        String ownerType = owner.equals("place_id") ? "place" : "event";
        store.need(ownerType.equals("place") ? "places" : "events", c.id(), ownerType);
        List<JsonObject> records = store.where(collection, r -> i(r, owner) == c.id());
        records.sort(order != null ? order.of(c.viewer()) : Comparator.comparingLong(Store::key).reversed());
        String type = collection.equals("news") ? "news" : collection.substring(0, collection.length() - 1);
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject r : records) items.add(store.view(type, r, c.viewer()));
        return store.offsetPage(items, c.queryInt("offset"));
    }

    // ---- feed and discover ----

    /** What the places and events the user follows posted, newest first, as {type, item}; by cursor. */
    private Object feed(Call c) {
        JsonObject me = c.me();
        String only = c.query("resource_type") == null ? null : Store.type(c.query("resource_type"));
        List<JsonObject> items = new ArrayList<>();
        for (String type : new String[]{"event", "offer", "album", "news"}) {
            if (only != null && !only.isEmpty() && !only.equals(type)) continue;
            for (JsonObject r : store.list(Store.collection(type))) {
                boolean followed = store.follow(i(me, "id"), "place", i(r, "place_id")) != null
                        || type.equals("event") && store.follow(i(me, "id"), "event", i(r, "id")) != null
                        || store.follow(i(me, "id"), "event", i(r, "event_id")) != null;
                if (followed) items.add(o("type", type, "item", store.view(type, r, me), "timestamp", Store.key(r)));
            }
        }
        items.sort(Comparator.comparingLong((JsonObject item) -> l(item, "timestamp")).reversed());
        return store.cursorPage(items, c.queryLong("before"), null);
    }

    private Object discover(Call c) {
        JsonObject viewer = c.viewer();
        JsonObject discover = obj(store.data, "discover");
        List<JsonObject> sections = new ArrayList<>();
        for (JsonElement element : arr(discover, "sections")) {
            JsonObject section = element.getAsJsonObject();
            String type = Store.type(s(section, "resource_type"));
            List<JsonObject> resources = new ArrayList<>();
            for (int id : ints(section, "resource_ids")) {
                JsonObject r = store.resource(type, id);
                if (r != null) resources.add(store.view(type, r, viewer));
            }
            sections.add(o("id", i(section, "id"), "title", s(section, "title", ""), "resource_type", type, "resources", resources));
        }
        return o("ads", arr(discover, "ads"), "sections", sections);
    }

    // ---- places ----

    /** Explore places: filters price_levels, category_ids, open_now; order my_preferences (the user's tags) or rating. */
    private List<JsonObject> places(Call c, String query) {
        JsonObject viewer = c == null ? null : c.viewer();
        List<Integer> prices = c == null ? null : c.queryInts("filters[price_levels][]");
        List<Integer> categories = c == null ? null : c.queryInts("filters[category_ids][]");
        boolean openNow = c != null && c.queryBool("filters[open_now]");
        String q = query == null ? null : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : store.list("places")) {
            if (prices != null && !prices.isEmpty() && !prices.contains(i(place, "price_level"))) continue;
            if (categories != null && !categories.isEmpty() && ints(place, "category_ids").stream().noneMatch(categories::contains)) continue;
            if (openNow && !store.openNow(place)) continue;
            if (q != null && !(s(place, "name", "") + " " + s(place, "address", "")).toLowerCase(Locale.ROOT).contains(q)) continue;
            found.add(place);
        }
        Comparator<JsonObject> order = Comparator.comparingDouble(p -> -store.rating(p));
        if (c != null && "my_preferences".equalsIgnoreCase(c.query("order"))) {
            List<Integer> mine = Json.ints(viewer, "tag_ids");
            order = Comparator.comparingLong((JsonObject p) -> -ints(p, "tag_ids").stream().filter(mine::contains).count()).thenComparing(order);
        }
        found.sort(order);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject place : found) result.add(store.placeShort(place, viewer));
        return result;
    }

    private Object placeDetails(Call c) {
        JsonObject viewer = c.viewer();
        JsonObject place = store.need("places", c.id(), "place");
        int id = i(place, "id");
        JsonObject result = store.placeShort(place, viewer);
        result.addProperty("discount", i(place, "discount"));
        result.addProperty("metro", s(place, "metro", ""));
        result.addProperty("phone", s(place, "phone", ""));
        result.addProperty("about", s(place, "about", ""));
        result.addProperty("video_url", s(place, "video_url", ""));
        result.addProperty("video_thumb_url", s(place, "video_thumb_url", ""));
        result.add("schedule_text", arr(place, "schedule_text"));
        result.addProperty("is_reviewed", store.first("reviews", r -> i(r, "place_id") == id && i(r, "client_id") == Store.vid(viewer)) != null);
        List<JsonObject> followers = new ArrayList<>();
        for (JsonObject f : store.follows("place", id)) {
            JsonObject user = store.byId("users", i(f, "client_id"));
            if (user != null) followers.add(o("id", i(user, "id"), "avatar_url", s(user, "avatar_url", "")));
        }
        result.add("followers", Json.el(followers));
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject album : store.where("albums", a -> i(a, "place_id") == id))
            for (JsonObject photo : store.where("photos", p -> i(p, "album_id") == i(album, "id"))) photos.add(store.photoShort(photo, viewer));
        result.add("photos", Json.el(photos));
        if (Json.has(place, "reward")) result.add("reward", obj(place, "reward"));
        JsonObject invite = ActionRoutes.inviteInfo(store, viewer, "place", id);
        if (invite != null) result.add("invite_info", invite);
        return result;
    }

    /** Places that carry any of the tags (the user's own when none are sent), best match first. */
    private Object recommendedPlaces(Call c) {
        JsonObject me = c.me();
        List<Integer> tags = c.queryInts("tag_ids[]");
        List<Integer> wanted = tags == null || tags.isEmpty() ? ints(me, "tag_ids") : tags;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : store.list("places"))
            if (wanted.isEmpty() || ints(place, "tag_ids").stream().anyMatch(wanted::contains)) found.add(place);
        found.sort(Comparator.comparingLong((JsonObject p) -> -ints(p, "tag_ids").stream().filter(wanted::contains).count())
                .thenComparingDouble(p -> -store.rating(p)));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject place : found) result.add(store.placeShort(place, me));
        return store.offsetPage(result, c.queryInt("offset"));
    }

    // ---- events ----

    /** Events not over yet (only those on now with open_now), soonest first; with a query, by event or place name. */
    private List<JsonObject> events(JsonObject viewer, boolean openNow, String query) {
        String q = query == null ? null : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : store.list("events")) {
            if (q == null && l(event, "end_at") < store.now() || openNow && !store.happeningNow(event)) continue;
            String place = s(store.byId("places", i(event, "place_id")), "name", "");
            if (q != null && !(s(event, "name", "") + " " + place).toLowerCase(Locale.ROOT).contains(q)) continue;
            found.add(event);
        }
        found.sort(Comparator.comparingLong(e -> l(e, "start_at")));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject event : found) result.add(store.eventShort(event, viewer));
        return result;
    }

    private Object eventDetails(Call c) {
        JsonObject viewer = c.viewer();
        JsonObject event = store.need("events", c.intVar("eventId"), "event");
        int id = i(event, "id");
        JsonObject result = store.eventShort(event, viewer);
        result.addProperty("description", s(event, "description", ""));
        result.addProperty("dress_code", s(event, "dress_code", ""));
        result.addProperty("tickets_left", store.ticketsLeft(event));
        int total = 0;
        for (JsonObject category : store.where("ticket_categories", t -> i(t, "event_id") == id)) total += i(category, "total");
        result.add("tickets", o("sold", total - store.ticketsLeft(event), "total", total));
        result.addProperty("followers_count", store.follows("event", id).size());
        result.addProperty("is_followed", store.isFollowed(viewer, "event", id));
        List<JsonObject> followers = new ArrayList<>();
        for (JsonObject f : store.follows("event", id)) {
            JsonObject user = store.byId("users", i(f, "client_id"));
            if (user != null) followers.add(o("id", i(user, "id"), "avatar_url", s(user, "avatar_url", "")));
        }
        result.add("followers", Json.el(followers));
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject album : store.where("albums", a -> i(a, "event_id") == id))
            for (JsonObject photo : store.where("photos", p -> i(p, "album_id") == i(album, "id"))) photos.add(store.photoShort(photo, viewer));
        result.add("photos", Json.el(photos));
        for (String key : new String[]{"music_line_up", "music_style"}) result.add(key, Json.el(strings(event, key)));
        for (String key : new String[]{"video_url", "video_thumb_url"}) result.addProperty(key, s(event, key, ""));
        for (String key : new String[]{"bonuses", "admissions", "reward"}) if (Json.has(event, key)) result.add(key, obj(event, key));
        JsonObject invite = ActionRoutes.inviteInfo(store, viewer, "event", id);
        if (invite != null) result.add("invite_info", invite);
        return result;
    }

    // ---- offers, news, photos ----

    /** All offers (only active ones with open_now), newest first; with a query, by name. */
    private List<JsonObject> offers(JsonObject viewer, boolean openNow, String query) {
        String q = query == null ? null : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = store.where("offers", r -> (!openNow || b(r, "is_active"))
                && (q == null || s(r, "name", "").toLowerCase(Locale.ROOT).contains(q)));
        found.sort(Comparator.comparingLong(Store::key).reversed());
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject offer : found) result.add(store.offerJson(offer, viewer));
        return result;
    }

    private Object newsBody(Call c) {
        JsonObject news = store.need("news", c.id(), "news");
        String html = "<html><body><h1>" + s(news, "title", "") + "</h1><p>" + s(news, "body", s(news, "short_description", ""))
                + "</p></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    private Object photos(Call c) {
        int album = i(store.need("albums", c.id(), "album"), "id");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject photo : store.where("photos", p -> i(p, "album_id") == album)) result.add(store.photoShort(photo, c.viewer()));
        return Json.el(result);
    }

    // ---- maps ----

    /** Each event's venue as the map shows it: the event's id and name at its place's spot. */
    private List<JsonObject> eventVenues(JsonObject viewer, boolean openNow) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject event : events(viewer, openNow, null)) {
            JsonObject place = obj(event, "place");
            result.add(o("id", i(event, "id"), "name", s(event, "name"), "address", s(place, "address", ""),
                    "logo_url", s(place, "logo_url", ""), "rating", d(place, "rating"), "lat", d(place, "lat"), "lng", d(place, "lng")));
        }
        return result;
    }

    private static Object inCell(List<JsonObject> points, String prefix) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject p : points) if (Store.geohash(d(p, "lat"), d(p, "lng"), prefix.length()).equals(prefix)) result.add(p);
        return Json.el(result);
    }

    /**
     * The points inside the box; past ten of them, points that share a geohash cell (about a quarter of the box
     * high) come as one cluster {lat, lng, count, prefix, sw_lat, sw_lng, ne_lat, ne_lng}.
     */
    private static Object map(Call c, List<JsonObject> points, String key) {
        double swLat = Double.parseDouble(c.query("sw_lat")), swLng = Double.parseDouble(c.query("sw_lng"));
        double neLat = Double.parseDouble(c.query("ne_lat")), neLng = Double.parseDouble(c.query("ne_lng"));
        Predicate<JsonObject> inBox = p -> d(p, "lat") >= swLat && d(p, "lat") <= neLat
                && (swLng <= neLng ? d(p, "lng") >= swLng && d(p, "lng") <= neLng : d(p, "lng") >= swLng || d(p, "lng") <= neLng);
        List<JsonObject> inside = new ArrayList<>();
        for (JsonObject p : points) if (inBox.test(p)) inside.add(p);
        if (inside.size() <= 10) return o(key, inside, "clusters", new ArrayList<>());
        int precision = 1;
        while (precision < 9 && 180 / Math.pow(2, (5 * (precision + 1)) / 2) >= (neLat - swLat) / 4) precision++;
        Map<String, List<JsonObject>> cells = new LinkedHashMap<>();
        for (JsonObject p : inside) cells.computeIfAbsent(Store.geohash(d(p, "lat"), d(p, "lng"), precision), k -> new ArrayList<>()).add(p);
        List<JsonObject> single = new ArrayList<>(), clusters = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> cell : cells.entrySet()) {
            List<JsonObject> group = cell.getValue();
            if (group.size() == 1) {
                single.add(group.get(0));
                continue;
            }
            double lat = 0, lng = 0, minLat = 90, minLng = 180, maxLat = -90, maxLng = -180;
            for (JsonObject p : group) {
                lat += d(p, "lat");
                lng += d(p, "lng");
                minLat = Math.min(minLat, d(p, "lat"));
                maxLat = Math.max(maxLat, d(p, "lat"));
                minLng = Math.min(minLng, d(p, "lng"));
                maxLng = Math.max(maxLng, d(p, "lng"));
            }
            clusters.add(o("lat", lat / group.size(), "lng", lng / group.size(), "count", group.size(), "prefix", cell.getKey(),
                    "sw_lat", minLat, "sw_lng", minLng, "ne_lat", maxLat, "ne_lng", maxLng));
        }
        return o(key, single, "clusters", clusters);
    }
}

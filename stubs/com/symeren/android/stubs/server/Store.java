/*
 * Part of the stand-in for the app's backend (see StandInServer): the in-memory data (collections of JSON
 * records loaded from data.json and changed by the requests), and the JSON views of its records that the
 * app's parsers read, computed for the user who asks (is_liked, is_followed, counts, ...).
 */
package com.symeren.android.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.symeren.android.stubs.server.Json.arr;
import static com.symeren.android.stubs.server.Json.b;
import static com.symeren.android.stubs.server.Json.d;
import static com.symeren.android.stubs.server.Json.has;
import static com.symeren.android.stubs.server.Json.i;
import static com.symeren.android.stubs.server.Json.ints;
import static com.symeren.android.stubs.server.Json.l;
import static com.symeren.android.stubs.server.Json.o;
import static com.symeren.android.stubs.server.Json.obj;
import static com.symeren.android.stubs.server.Json.s;
import static com.symeren.android.stubs.server.Json.strings;

final class Store {
    private static final Pattern RELATIVE_TIME = Pattern.compile("now(?:([+-]\\d+)([smhd]))?");
    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonObject data;
    String baseUrl = "";

    Store(JsonObject data) {
        this.data = data;
        resolveTimes(data);
    }

    /** "now", "now+2d", "now-3h" in the data become epoch seconds, so the content never ages. */
    private void resolveTimes(JsonObject object) {
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            JsonElement value = e.getValue();
            if (value.isJsonObject()) resolveTimes(value.getAsJsonObject());
            else if (value.isJsonArray()) {
                for (JsonElement item : value.getAsJsonArray()) if (item.isJsonObject()) resolveTimes(item.getAsJsonObject());
            } else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                Matcher m = RELATIVE_TIME.matcher(value.getAsString());
                if (!m.matches()) continue;
                long shift = m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * unit(m.group(2));
                e.setValue(new JsonPrimitive(now() + shift));
            }
        }
    }

    private static long unit(String u) {
        switch (u) {
            case "m": return 60;
            case "h": return 3600;
            case "d": return 86400;
            default: return 1;
        }
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String randomCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    // ---- collections ----

    JsonArray all(String name) {
        if (!data.has(name) || !data.get(name).isJsonArray()) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    List<JsonObject> list(String name) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : all(name)) result.add(e.getAsJsonObject());
        return result;
    }

    List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject record : list(name)) if (test.test(record)) result.add(record);
        return result;
    }

    JsonObject first(String name, Predicate<JsonObject> test) {
        for (JsonObject record : list(name)) if (test.test(record)) return record;
        return null;
    }

    JsonObject byId(String name, int id) {
        return first(name, r -> i(r, "id") == id);
    }

    /** The record, or 404 with the given error type. */
    JsonObject need(String name, int id, String errorType) {
        JsonObject record = byId(name, id);
        if (record == null) throw ApiError.notFound(errorType, errorType + " " + id);
        return record;
    }

    /** Adds the record with the next id and created_at now (unless it has them). */
    JsonObject add(String name, JsonObject record) {
        if (!has(record, "id")) {
            int max = 0;
            for (JsonObject r : list(name)) max = Math.max(max, i(r, "id"));
            record.addProperty("id", max + 1);
        }
        if (!has(record, "created_at")) record.addProperty("created_at", now());
        all(name).add(record);
        return record;
    }

    void remove(String name, JsonObject record) {
        all(name).remove(record);
    }

    // ---- users and tokens ----

    JsonObject userByEmail(String email) {
        return email == null ? null : first("users", u -> email.trim().equalsIgnoreCase(s(u, "email")));
    }

    JsonObject userForToken(String token) {
        JsonObject t = first("tokens", r -> token.equals(s(r, "token")));
        return t == null ? null : byId("users", i(t, "client_id"));
    }

    String issueToken(JsonObject user) {
        String token = randomToken(20);
        add("tokens", o("token", token, "client_id", i(user, "id")));
        return token;
    }

    /** The answer to every sign-in: {access_token, client: {...is_personalized}}. */
    JsonObject tokenAnswer(JsonObject user) {
        return o("access_token", issueToken(user), "token_type", "bearer", "client", profile(user));
    }

    /** The app's client_id and client_secret must be one of api_clients (when the data lists any). */
    void checkClient(Call c) {
        if (arr(data, "api_clients").size() == 0) return;
        String id = c.field("client_id"), secret = c.field("client_secret");
        if (first("api_clients", k -> java.util.Objects.equals(s(k, "client_id"), id) && java.util.Objects.equals(s(k, "client_secret"), secret)) == null)
            throw new ApiError(401, "credential", "invalid", "Unknown app client");
    }

    static int vid(JsonObject viewer) {
        return viewer == null ? 0 : i(viewer, "id");
    }

    boolean blocked(int by, int whom) {
        return first("blocks", r -> i(r, "client_id") == by && i(r, "blocked_id") == whom) != null;
    }

    // ---- resources, likes, follows, comments ----

    /** The app's resource type names (any case; "user" too) as the data names them. */
    static String type(String resourceType) {
        String t = resourceType == null ? "" : resourceType.trim().toLowerCase(Locale.ROOT);
        return t.equals("user") ? "client" : t;
    }

    static String collection(String type) {
        switch (type) {
            case "place": return "places";
            case "event": return "events";
            case "offer": return "offers";
            case "news": return "news";
            case "album": return "albums";
            case "photo": return "photos";
            case "comment": return "comments";
            case "review": return "reviews";
            case "client": return "users";
            default: return null;
        }
    }

    JsonObject resource(String type, int id) {
        String name = collection(type);
        return name == null ? null : byId(name, id);
    }

    private static Predicate<JsonObject> on(String type, int id) {
        return r -> id == i(r, "resource_id") && type.equals(type(s(r, "resource_type")));
    }

    int likesCount(String type, int id) {
        return where("likes", on(type, id)).size();
    }

    boolean isLiked(JsonObject viewer, String type, int id) {
        return first("likes", on(type, id).and(r -> i(r, "client_id") == vid(viewer))) != null;
    }

    int commentsCount(String type, int id) {
        return where("comments", on(type, id)).size();
    }

    List<JsonObject> follows(String type, int id) {
        return where("follows", on(type, id));
    }

    JsonObject follow(int clientId, String type, int id) {
        return first("follows", on(type, id).and(r -> i(r, "client_id") == clientId));
    }

    boolean isFollowed(JsonObject viewer, String type, int id) {
        return viewer != null && follow(vid(viewer), type, id) != null;
    }

    /** Users the client follows. */
    List<Integer> friendIds(int clientId) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject f : where("follows", r -> i(r, "client_id") == clientId && "client".equals(type(s(r, "resource_type")))))
            ids.add(i(f, "resource_id"));
        return ids;
    }

    // ---- users ----

    JsonObject userShort(JsonObject user, JsonObject viewer) {
        int id = i(user, "id");
        return o("id", id, "full_name", s(user, "full_name", ""), "user_name", s(user, "user_name"),
                "avatar_url", s(user, "avatar_url", ""), "gender", s(user, "gender"), "is_me", id == vid(viewer),
                "is_followed", isFollowed(viewer, "client", id), "followers_count", follows("client", id).size());
    }

    private int followingsCount(int id, String type) {
        return where("follows", r -> i(r, "client_id") == id && type.equals(type(s(r, "resource_type")))).size();
    }

    /** clients/me and the sign-in answers. */
    JsonObject profile(JsonObject user) {
        int id = i(user, "id");
        JsonObject country = first("countries", c -> s(c, "alpha3", "").equalsIgnoreCase(s(user, "country", "")));
        List<JsonObject> links = new ArrayList<>();
        links.add(o("type", "facebook", "status", has(user, "facebook_token") ? "active" : "inactive"));
        links.add(o("type", "wechat", "status", has(user, "wechat_code") ? "active" : "inactive"));
        String emailStatus = !has(user, "password") ? "inactive" : has(user, "confirmation_token") ? "pending" : "active";
        links.add(o("type", "email", "status", emailStatus));
        return o("id", id, "email", s(user, "email", ""), "phone", s(user, "phone", ""), "full_name", s(user, "full_name", ""),
                "user_name", s(user, "user_name"), "avatar_url", s(user, "avatar_url", ""), "gender", s(user, "gender"),
                "info", s(user, "info", ""), "country", country == null ? null : o("alpha3", s(country, "alpha3"), "name", s(country, "name")),
                "following_places_count", followingsCount(id, "place"), "followers_count", follows("client", id).size(),
                "followings_count", followingsCount(id, "client"), "is_personalized", b(user, "is_personalized"),
                "birthday", has(user, "birthday") ? l(user, "birthday") : null, "links", links);
    }

    /** clients/{id} and clients/user_name/{name}. */
    JsonObject publicProfile(JsonObject user, JsonObject viewer) {
        int id = i(user, "id");
        return o("id", id, "full_name", s(user, "full_name", ""), "user_name", s(user, "user_name"),
                "avatar_url", s(user, "avatar_url", ""), "info", s(user, "info", ""),
                "facebook_id", has(user, "facebook_token") ? "facebook-" + id : "",
                "wechat_id", has(user, "wechat_code") ? "wechat-" + id : "",
                "following_places_count", followingsCount(id, "place"), "followers_count", follows("client", id).size(),
                "followings_count", followingsCount(id, "client"), "is_followed", isFollowed(viewer, "client", id),
                "is_blocked", blocked(vid(viewer), id), "is_blocked_by_client", blocked(id, vid(viewer)), "is_me", id == vid(viewer));
    }

    // ---- places ----

    double rating(JsonObject place) {
        List<JsonObject> reviews = where("reviews", r -> i(r, "place_id") == i(place, "id"));
        if (reviews.isEmpty()) return d(place, "rating");
        double sum = 0;
        for (JsonObject r : reviews) sum += i(r, "rating");
        return Math.round(sum / reviews.size() * 10) / 10.0;
    }

    List<String> tagNames(JsonObject record) {
        List<String> names = new ArrayList<>();
        for (int id : ints(record, "tag_ids")) {
            JsonObject tag = byId("tags", id);
            if (tag != null) names.add(s(tag, "name"));
        }
        return names;
    }

    /** Opening hours [from, to] (hours of the day, may pass midnight); a place without them counts as open. */
    boolean openNow(JsonObject place) {
        List<Integer> hours = ints(place, "hours");
        if (hours.size() < 2) return true;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int from = hours.get(0), to = hours.get(1);
        return from <= to ? hour >= from && hour < to : hour >= from || hour < to;
    }

    JsonObject placeMini(JsonObject place) {
        if (place == null) return o();
        return o("id", i(place, "id"), "name", s(place, "name", ""), "logo_url", s(place, "logo_url", ""),
                "address", s(place, "address", ""), "address_zh", s(place, "address_zh", ""), "rating", rating(place),
                "price_level", i(place, "price_level"), "lat", d(place, "lat"), "lng", d(place, "lng"));
    }

    /** Followers shown on a place card: the viewer's friends first, three at most. */
    private List<JsonObject> followerPreview(String type, int id, JsonObject viewer) {
        List<Integer> friends = friendIds(vid(viewer));
        List<JsonObject> followers = follows(type, id);
        followers.sort(Comparator.comparing(f -> friends.contains(i(f, "client_id")) ? 0 : 1));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject f : followers) {
            JsonObject user = byId("users", i(f, "client_id"));
            if (user != null && result.size() < 3)
                result.add(o("id", i(user, "id"), "full_name", s(user, "full_name", ""), "avatar_url", s(user, "avatar_url", "")));
        }
        return result;
    }

    JsonObject placeShort(JsonObject place, JsonObject viewer) {
        int id = i(place, "id");
        List<JsonObject> categories = new ArrayList<>();
        for (int c : ints(place, "category_ids")) {
            JsonObject category = byId("categories", c);
            if (category != null) categories.add(o("id", c, "name", s(category, "name")));
        }
        JsonObject result = placeMini(place);
        result.add("categories", Json.el(categories));
        result.addProperty("background_url", s(place, "background_url", ""));
        result.addProperty("share_url", s(place, "share_url", ""));
        result.addProperty("is_followed", isFollowed(viewer, "place", id));
        result.addProperty("followers_count", follows("place", id).size());
        result.add("followers", Json.el(followerPreview("place", id, viewer)));
        result.add("tags", Json.el(tagNames(place)));
        return result;
    }

    // ---- events ----

    int sold(JsonObject category) {
        return where("tickets", t -> i(t, "ticket_category_id") == i(category, "id")).size();
    }

    int ticketsLeft(JsonObject event) {
        int left = 0;
        for (JsonObject c : where("ticket_categories", c -> i(c, "event_id") == i(event, "id"))) left += i(c, "total") - sold(c);
        return left;
    }

    String ticketsStatus(JsonObject event) {
        if (l(event, "end_at") != 0 && l(event, "end_at") < now()) return "closed";
        if (where("ticket_categories", c -> i(c, "event_id") == i(event, "id")).isEmpty()) return "open_event";
        return ticketsLeft(event) > 0 ? "available" : "no_tickets";
    }

    boolean happeningNow(JsonObject event) {
        return l(event, "start_at") <= now() && now() <= l(event, "end_at");
    }

    JsonObject eventShort(JsonObject event, JsonObject viewer) {
        int id = i(event, "id");
        JsonObject place = byId("places", i(event, "place_id"));
        return o("id", id, "name", s(event, "name", ""), "type", s(event, "type", ""),
                "event_type", o("name", s(event, "type", "")), "tags", strings(event, "tags"),
                "place_name", s(place, "name", ""), "feed_cover_url", s(event, "feed_cover_url", ""),
                "cover_url", s(event, "cover_url", ""), "created_at", l(event, "created_at"), "start_at", l(event, "start_at"),
                "end_at", l(event, "end_at"), "share_url", s(event, "share_url", ""), "comments_count", commentsCount("event", id),
                "likes_count", likesCount("event", id), "is_liked", isLiked(viewer, "event", id),
                "tickets_status", ticketsStatus(event), "publisher", placeMini(place), "place", placeMini(place));
    }

    // ---- offers, news, albums, photos ----

    JsonObject purchase(int clientId, int offerId) {
        return first("purchases", p -> i(p, "client_id") == clientId && i(p, "offer_id") == offerId);
    }

    /** An offer; with the viewer's purchase (code, amount, total_price) when there is one. */
    JsonObject offerJson(JsonObject offer, JsonObject viewer) {
        int id = i(offer, "id");
        JsonObject place = byId("places", i(offer, "place_id"));
        JsonObject bought = purchase(vid(viewer), id);
        List<JsonObject> photos = new ArrayList<>();
        for (int p : ints(offer, "photo_ids")) {
            JsonObject photo = byId("photos", p);
            if (photo != null) photos.add(photoShort(photo, viewer));
        }
        return o("id", id, "name", s(offer, "name", ""), "description", s(offer, "description", ""), "deal", s(offer, "deal", ""),
                "subtitle", s(offer, "subtitle", ""), "offer_type", s(offer, "offer_type", ""), "is_active", b(offer, "is_active"),
                "created_at", l(offer, "created_at"), "cover_url", s(offer, "cover_url", ""), "feed_cover_url", s(offer, "feed_cover_url", ""),
                "share_url", s(offer, "share_url", ""), "likes_count", likesCount("offer", id), "comments_count", commentsCount("offer", id),
                "is_liked", isLiked(viewer, "offer", id), "place", placeMini(place), "tags", strings(offer, "tags"),
                "price", i(offer, "price"), "schedule_text", obj(offer, "schedule_text"), "photos", photos,
                "code", bought == null ? null : s(bought, "code"), "amount", bought == null ? 0 : i(bought, "amount"),
                "total_price", bought == null ? i(offer, "price") : i(bought, "total_price"));
    }

    JsonObject newsJson(JsonObject news, JsonObject viewer) {
        int id = i(news, "id");
        return o("id", id, "title", s(news, "title", ""), "short_description", s(news, "short_description", ""),
                "content_type", s(news, "content_type", "photo"), "content", obj(news, "content") == null ? o() : obj(news, "content"),
                "likes_count", likesCount("news", id), "comments_count", commentsCount("news", id), "is_liked", isLiked(viewer, "news", id),
                "share_url", s(news, "share_url", ""), "place", placeMini(byId("places", i(news, "place_id"))),
                "created_at", l(news, "created_at"), "body_url", "{base}news/" + id + "/body");
    }

    JsonObject photoShort(JsonObject photo, JsonObject viewer) {
        int id = i(photo, "id");
        return o("id", id, "thumb_url", s(photo, "thumb_url", ""), "detail_url", s(photo, "detail_url", ""),
                "share_url", s(photo, "share_url", ""), "comments_count", commentsCount("photo", id),
                "likes_count", likesCount("photo", id), "is_liked", isLiked(viewer, "photo", id));
    }

    JsonObject photoJson(JsonObject photo, JsonObject viewer) {
        JsonObject album = byId("albums", i(photo, "album_id"));
        JsonObject result = photoShort(photo, viewer);
        result.addProperty("name", s(album, "name", ""));
        result.addProperty("caption", s(photo, "caption", ""));
        result.addProperty("created_at", l(photo, "created_at"));
        result.add("place", placeMini(byId("places", i(album, "place_id"))));
        return result;
    }

    JsonObject albumJson(JsonObject album, JsonObject viewer) {
        int id = i(album, "id");
        JsonObject event = byId("events", i(album, "event_id"));
        JsonObject place = byId("places", i(album, "place_id"));
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject photo : where("photos", p -> i(p, "album_id") == id)) photos.add(photoShort(photo, viewer));
        return o("id", id, "name", s(album, "name", ""), "created_at", l(album, "created_at"),
                "event_created_at", event == null ? null : l(event, "created_at"), "event_start_at", event == null ? null : l(event, "start_at"),
                "share_url", s(album, "share_url", ""), "comments_count", commentsCount("album", id), "photos", photos,
                "place", placeMini(place), "event_place_name", s(place, "name", ""), "photos_count", photos.size(),
                "likes_count", likesCount("album", id), "is_liked", isLiked(viewer, "album", id));
    }

    JsonObject commentJson(JsonObject comment, JsonObject viewer) {
        int id = i(comment, "id");
        JsonObject user = byId("users", i(comment, "client_id"));
        return o("id", id, "text", s(comment, "text", ""), "likes_count", likesCount("comment", id), "created_at", l(comment, "created_at"),
                "is_liked", isLiked(viewer, "comment", id), "client", user == null ? o() : userShort(user, viewer));
    }

    /** The record's own JSON, by resource type; null for an unknown one. */
    JsonObject view(String type, JsonObject record, JsonObject viewer) {
        switch (type) {
            case "place": return placeShort(record, viewer);
            case "event": return eventShort(record, viewer);
            case "offer": return offerJson(record, viewer);
            case "news": return newsJson(record, viewer);
            case "album": return albumJson(record, viewer);
            case "photo": return photoJson(record, viewer);
            default: return null;
        }
    }

    // ---- activities (computed from likes, comments, follows, reviews, tickets) ----

    static long key(JsonObject record) {
        return l(record, "created_at") * 1000 + i(record, "id") % 1000;
    }

    /** What an activity names: {id, name/title/full_name, logo/thumb, place} by resource type. */
    JsonObject resourceMini(String type, JsonObject r) {
        switch (type) {
            case "place": return o("id", i(r, "id"), "name", s(r, "name", ""), "logo_url", s(r, "logo_url", ""));
            case "client": return o("id", i(r, "id"), "full_name", s(r, "full_name", ""), "avatar_url", s(r, "avatar_url", ""));
            case "news": return o("id", i(r, "id"), "title", s(r, "title", ""), "thumb_url", s(obj(r, "content"), "preview_url", ""));
            case "photo": return o("id", i(r, "id"), "name", s(byId("albums", i(r, "album_id")), "name", ""), "thumb_url", s(r, "thumb_url", ""));
            case "album": return o("id", i(r, "id"), "name", s(r, "name", ""), "place", placeMini(byId("places", i(r, "place_id"))));
            case "offer": return o("id", i(r, "id"), "name", s(r, "name", ""), "thumb_url", s(r, "feed_cover_url", ""));
            case "event": return o("id", i(r, "id"), "name", s(r, "name", ""), "thumb_url", s(r, "feed_cover_url", ""));
            default: return o("id", i(r, "id"));
        }
    }

    private void addActivity(List<JsonObject> out, int kind, JsonObject record, String type, String activity, JsonObject resource,
                             JsonObject viewer) {
        if (resource == null) return;
        JsonObject actor = byId("users", i(record, "client_id"));
        if (actor == null) return;
        long createdAt = l(record, kind == 5 ? "used_at" : "created_at");
        out.add(o("id", kind * 100000 + i(record, "id"), "resource_type", type, "activity_type", activity,
                "client", o("id", i(actor, "id"), "full_name", s(actor, "full_name", ""), "avatar_url", s(actor, "avatar_url", ""),
                        "is_me", i(actor, "id") == vid(viewer)),
                "resource", resource, "created_at", createdAt, "timestamp", createdAt * 1000 + (kind * 100 + i(record, "id")) % 1000));
    }

    /** Everything the given users did, newest first. */
    List<JsonObject> activities(List<Integer> actors, JsonObject viewer) {
        List<JsonObject> out = new ArrayList<>();
        Predicate<JsonObject> by = r -> actors.contains(i(r, "client_id"));
        for (JsonObject like : where("likes", by)) {
            String type = type(s(like, "resource_type"));
            JsonObject r = type.equals("comment") || type.equals("place") ? null : resource(type, i(like, "resource_id"));
            addActivity(out, 1, like, type, "like", r == null ? null : resourceMini(type, r), viewer);
        }
        for (JsonObject comment : where("comments", by)) {
            String type = type(s(comment, "resource_type"));
            JsonObject r = resource(type, i(comment, "resource_id"));
            addActivity(out, 2, comment, type, "comment", r == null ? null : resourceMini(type, r), viewer);
        }
        for (JsonObject follow : where("follows", by)) {
            String type = type(s(follow, "resource_type"));
            JsonObject r = resource(type, i(follow, "resource_id"));
            addActivity(out, 3, follow, type, "follow", r == null ? null : resourceMini(type, r), viewer);
        }
        for (JsonObject review : where("reviews", by)) {
            JsonObject place = byId("places", i(review, "place_id"));
            addActivity(out, 4, review, "review", "rate", place == null ? null
                    : o("id", i(review, "id"), "rating", i(review, "rating"), "place", resourceMini("place", place)), viewer);
        }
        for (JsonObject ticket : where("tickets", by.and(t -> "used".equals(s(t, "status"))))) {
            JsonObject category = byId("ticket_categories", i(ticket, "ticket_category_id"));
            JsonObject event = category == null ? null : byId("events", i(category, "event_id"));
            addActivity(out, 5, ticket, "event", "checkin", event == null ? null : resourceMini("event", event), viewer);
        }
        out.sort(Comparator.comparingLong((JsonObject a) -> l(a, "timestamp")).reversed());
        return out;
    }

    // ---- wallet bonuses ----

    JsonObject bonus(int clientId, int placeId, boolean create) {
        JsonObject record = first("bonuses", r -> i(r, "client_id") == clientId && i(r, "place_id") == placeId);
        if (record == null && create)
            record = add("bonuses", o("client_id", clientId, "place_id", placeId, "bonuses", 0, "code", randomCode()));
        return record;
    }

    void addBonus(int clientId, int placeId, int amount, String title) {
        JsonObject record = bonus(clientId, placeId, true);
        record.addProperty("bonuses", i(record, "bonuses") + amount);
        add("transactions", o("bonus_id", i(record, "id"), "amount", amount, "title", title));
    }

    /** {bonuses, discount, code, place_name} of the viewer at a place (zero when none yet). */
    JsonObject bonusAt(JsonObject viewer, JsonObject place) {
        JsonObject record = bonus(vid(viewer), i(place, "id"), false);
        return o("bonuses", i(record, "bonuses"), "discount", i(place, "discount"), "code", s(record, "code", ""),
                "place_name", s(place, "name", ""));
    }

    // ---- paging ----

    int pageSize() {
        return has(data, "page_size") ? i(data, "page_size") : 10;
    }

    /** {items, pagination: {max_offset}}: max_offset is the number of items in all. */
    JsonObject offsetPage(List<JsonObject> items, int offset) {
        int from = Math.min(Math.max(offset, 0), items.size());
        return o("items", items.subList(from, Math.min(from + pageSize(), items.size())), "pagination", o("max_offset", items.size()));
    }

    /**
     * Newest first by "timestamp": before gives the next older page, after the newer ones. pagination.before is the
     * cursor of the next older page (absent at the end), pagination.after that of the newest item.
     */
    JsonObject cursorPage(List<JsonObject> newestFirst, Long before, Long after) {
        List<JsonObject> page = new ArrayList<>();
        boolean more = false;
        for (JsonObject item : newestFirst) {
            long t = l(item, "timestamp");
            if (before != null && t >= before || after != null && t <= after) continue;
            if (page.size() == pageSize()) {
                more = true;
                break;
            }
            page.add(item);
        }
        Long newest = page.isEmpty() ? after : Long.valueOf(l(page.get(0), "timestamp"));
        Long oldest = more ? Long.valueOf(l(page.get(page.size() - 1), "timestamp")) : null;
        return o("items", page, "pagination", o("before", oldest, "after", newest));
    }

    // ---- geohash (map clusters) ----

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    static String geohash(double lat, double lng, int precision) {
        double[] la = {-90, 90}, ln = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean even = true;
        int bit = 0, ch = 0;
        while (hash.length() < precision) {
            double[] range = even ? ln : la;
            double value = even ? lng : lat, mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else range[1] = mid;
            even = !even;
            if (++bit == 5) {
                hash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}

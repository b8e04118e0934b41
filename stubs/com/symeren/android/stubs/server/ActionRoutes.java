/*
 * Part of the stand-in for the app's backend (see StandInServer): what users do to content and to each other
 * (likes, follows and follower lists, comments, reviews, reports, invites and their answers).
 */
package com.symeren.android.stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.symeren.android.stubs.server.Json.i;
import static com.symeren.android.stubs.server.Json.l;
import static com.symeren.android.stubs.server.Json.o;
import static com.symeren.android.stubs.server.Json.obj;
import static com.symeren.android.stubs.server.Json.s;

/**
 * The constructor registers each route with StandInServer by HTTP method and path, and every
 * handler takes the Call, answers with null or a JSON value, and fails by throwing ApiError. Most
 * handlers first check that the named place, event or other resource exists through target, which
 * turns a miss into a not-found error typed by errorType. They then read or change the Store's
 * likes, follows, comments, reviews, abuses and invites lists, and the list routes return one page
 * through offsetPage, or cursorPage for invitesToMe. An invite starts pending and becomes accepted
 * or declined. Accepting it also follows the resource and credits the inviter with the
 * invite_reward of the place, or of an event's place when the event has none.
 */
final class ActionRoutes {
    private final Store store;

    ActionRoutes(StandInServer server, Store store) {
        this.store = store;
        server.on("POST", "likes", c -> like(c, true));
        server.on("DELETE", "likes", c -> like(c, false));
        server.on("POST", "followers", c -> follow(c, true));
        server.on("DELETE", "followers", c -> follow(c, false));
        server.on("GET", "places/{id}/followed", c -> followers(c, "place", false));
        server.on("GET", "places/{id}/followed_by_friends", c -> followers(c, "place", true));
        server.on("GET", "events/{id}/followed", c -> followers(c, "event", false));
        server.on("GET", "events/{id}/followed_by_friends", c -> followers(c, "event", true));
        server.on("GET", "comments", this::comments);
        server.on("POST", "comments", this::sendComment);
        server.on("DELETE", "comments/{id}", this::deleteComment);
        server.on("GET", "comments/autocomplete", this::mention);
        server.on("GET", "places/{id}/reviews", this::reviews);
        server.on("POST", "places/{id}/reviews", this::sendReview);
        server.on("POST", "abuses", this::report);
        server.on("GET", "places/{id}/your_friends", c -> friendsToInvite(c, "place"));
        server.on("GET", "events/{id}/your_friends", c -> friendsToInvite(c, "event"));
        server.on("POST", "places/{id}/invite", c -> invite(c, "place"));
        server.on("POST", "events/{id}/invite", c -> invite(c, "event"));
        server.on("GET", "places/{id}/invites", c -> inviters(c, "place"));
        server.on("GET", "events/{id}/invites", c -> inviters(c, "event"));
        server.on("POST", "places/{id}/decline_all_invites", c -> declineAll(c, "place"));
        server.on("POST", "events/{id}/decline_all_invites", c -> declineAll(c, "event"));
        server.on("POST", "client_invites/{id}/accept", this::accept);
        server.on("POST", "client_invites/{id}/decline", this::decline);
        server.on("GET", "clients/invites", this::invitesToMe);
    }

    /** The error type the app's ErrorHandler knows for a resource type. */
    static String errorType(String type) {
        return java.util.Arrays.asList("place", "event", "offer", "news", "album", "photo").contains(type) ? type : "resource";
    }

    private JsonObject target(String type, int id) {
        JsonObject r = store.resource(type, id);
        if (r == null) throw ApiError.notFound(errorType(type), type + " " + id);
        return r;
    }

    // ---- likes and follows ----

    private Object like(Call c, boolean on) {
        JsonObject me = c.me();
        String type = Store.type(c.field("like[resource_type]"));
        int id = c.fieldInt("like[resource_id]");
        target(type, id);
        JsonObject like = store.first("likes", r -> i(r, "client_id") == i(me, "id") && i(r, "resource_id") == id
                && type.equals(Store.type(s(r, "resource_type"))));
        if (on && like != null) throw ApiError.invalid(errorType(type), "taken", "You already like this");
        if (!on && like == null) throw ApiError.notFound(errorType(type), "Like");
        if (on) store.add("likes", o("client_id", i(me, "id"), "resource_type", type, "resource_id", id));
        else store.remove("likes", like);
        return null;
    }

    private Object follow(Call c, boolean on) {
        JsonObject me = c.me();
        String type = Store.type(c.field("follower[resource_type]"));
        int id = c.fieldInt("follower[resource_id]");
        target(type, id);
        if (type.equals("client") && id == i(me, "id")) throw ApiError.invalid("resource", "invalid", "You can't follow yourself");
        JsonObject follow = store.follow(i(me, "id"), type, id);
        if (on && follow != null) throw ApiError.invalid(errorType(type), "taken", "You already follow this");
        if (!on && follow == null) throw ApiError.notFound(errorType(type), "Follow");
        if (on) store.add("follows", o("client_id", i(me, "id"), "resource_type", type, "resource_id", id, "push_setting", true));
        else store.remove("follows", follow);
        return null;
    }

    /** Who follows a place or an event (only the viewer's friends among them with friendsOnly), one page. */
    private Object followers(Call c, String type, boolean friendsOnly) {
        target(type, c.id());
        JsonObject viewer = c.viewer();
        List<Integer> friends = store.friendIds(Store.vid(viewer));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject f : store.follows(type, c.id())) {
            JsonObject user = store.byId("users", i(f, "client_id"));
            if (user != null && (!friendsOnly || friends.contains(i(user, "id")))) items.add(store.userShort(user, viewer));
        }
        return store.offsetPage(items, c.queryInt("offset"));
    }

    // ---- comments, reviews, reports ----

    private Object comments(Call c) {
        String type = Store.type(c.query("resource_type"));
        int id = c.queryInt("resource_id");
        target(type, id);
        List<JsonObject> found = store.where("comments", r -> i(r, "resource_id") == id && type.equals(Store.type(s(r, "resource_type"))));
        found.sort(Comparator.comparingLong(Store::key).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject comment : found) items.add(store.commentJson(comment, c.viewer()));
        return store.offsetPage(items, c.queryInt("offset"));
    }

    private Object sendComment(Call c) {
        JsonObject me = c.me();
        String type = Store.type(c.field("comment[resource_type]"));
        int id = c.fieldInt("comment[resource_id]");
        target(type, id);
        String text = c.field("comment[text]");
        if (text == null || text.trim().isEmpty()) throw ApiError.invalid("resource", "blank", "Comment can't be blank");
        JsonObject comment = store.add("comments", o("client_id", i(me, "id"), "resource_type", type, "resource_id", id, "text", text));
        return store.commentJson(comment, me);
    }

    private Object deleteComment(Call c) {
        JsonObject me = c.me();
        JsonObject comment = store.need("comments", c.id(), "resource");
        if (i(comment, "client_id") != i(me, "id")) throw new ApiError(403, "resource", "invalid", "You can delete only your own comments");
        store.remove("comments", comment);
        return null;
    }

    /** Users whose user name or full name starts with q, those in the thread first. */
    private Object mention(Call c) {
        JsonObject viewer = c.viewer();
        String q = c.query("q") == null ? "" : c.query("q").trim().toLowerCase(Locale.ROOT);
        String type = Store.type(c.query("resource_type"));
        int id = c.queryInt("resource_id");
        List<Integer> inThread = new ArrayList<>();
        for (JsonObject comment : store.where("comments", r -> i(r, "resource_id") == id && type.equals(Store.type(s(r, "resource_type")))))
            inThread.add(i(comment, "client_id"));
        List<JsonObject> found = store.where("users", u -> i(u, "id") != Store.vid(viewer)
                && (s(u, "user_name", "").toLowerCase(Locale.ROOT).startsWith(q) || s(u, "full_name", "").toLowerCase(Locale.ROOT).startsWith(q)));
        found.sort(Comparator.comparingInt(u -> inThread.contains(i(u, "id")) ? 0 : 1));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject user : found.subList(0, Math.min(10, found.size())))
            result.add(o("id", i(user, "id"), "full_name", s(user, "full_name", ""), "user_name", s(user, "user_name", ""),
                    "avatar_url", s(user, "avatar_url", "")));
        return Json.el(result);
    }

    private Object reviews(Call c) {
        int place = i(target("place", c.id()), "id");
        JsonObject viewer = c.viewer();
        List<JsonObject> found = store.where("reviews", r -> i(r, "place_id") == place);
        found.sort(Comparator.comparingLong(Store::key).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject review : found) {
            int id = i(review, "id");
            JsonObject user = store.byId("users", i(review, "client_id"));
            items.add(o("id", id, "text", s(review, "text", ""), "rating", i(review, "rating"), "likes_count", store.likesCount("review", id),
                    "created_at", l(review, "created_at"), "is_liked", store.isLiked(viewer, "review", id),
                    "client", user == null ? null : store.userShort(user, viewer)));
        }
        return store.offsetPage(items, c.queryInt("offset"));
    }

    private Object sendReview(Call c) {
        JsonObject me = c.me();
        int place = i(target("place", c.id()), "id");
        int rating = c.fieldInt("review[rating]");
        if (rating < 1 || rating > 5) throw ApiError.invalid("place", "inclusion", "Rating must be from 1 to 5");
        // a second review of the same place replaces the first ("Replace review")
        JsonObject old = store.first("reviews", r -> i(r, "place_id") == place && i(r, "client_id") == i(me, "id"));
        if (old != null) store.remove("reviews", old);
        store.add("reviews", o("client_id", i(me, "id"), "place_id", place, "text", c.field("review[text]"), "rating", rating));
        return null;
    }

    private Object report(Call c) {
        JsonObject me = c.me();
        String type = Store.type(c.field("abuse[resource_type]"));
        int id = c.fieldInt("abuse[resource_id]");
        target(type, id);
        String text = c.field("abuse[text]");
        if (text == null || text.trim().isEmpty()) throw ApiError.invalid("resource", "blank", "Please say what is wrong");
        store.add("abuses", o("client_id", i(me, "id"), "resource_type", type, "resource_id", id, "text", text));
        return null;
    }

    // ---- invites ----

    private static String nameOf(Store store, String type, int id) {
        JsonObject r = store.resource(type, id);
        return s(r, "name", "");
    }

    /** Bonuses the inviter gets when an invite to this place (or this event's place) is accepted. */
    private static int inviteReward(Store store, String type, int id) {
        JsonObject r = store.resource(type, id);
        if (type.equals("event") && !Json.has(r, "invite_reward")) r = store.byId("places", i(r, "place_id"));
        return i(r, "invite_reward");
    }

    private static JsonObject title(String text, String... phrases) {
        List<JsonObject> highlights = new ArrayList<>();
        for (String phrase : phrases) highlights.add(o("phrase", phrase));
        return o("text", text, "highlights", highlights);
    }

    private static JsonObject reward(Store store, String type, int id, String inviterName) {
        int bonus = inviteReward(store, type, id);
        if (bonus <= 0) return null;
        return o("text", "Accept and " + inviterName + " gets " + bonus + " bonuses",
                "highlights", java.util.Arrays.asList(o("phrase", String.valueOf(bonus), "icon", "unightcoin", "position", "suffix")));
    }

    /** invite_info of a place or event page: the viewer's newest pending invite there, or null. */
    static JsonObject inviteInfo(Store store, JsonObject viewer, String type, int id) {
        List<JsonObject> pending = store.where("invites", r -> i(r, "client_id") == Store.vid(viewer) && i(r, "resource_id") == id
                && type.equals(s(r, "resource_type")) && "pending".equals(s(r, "status")));
        if (viewer == null || pending.isEmpty()) return null;
        JsonObject invite = pending.get(pending.size() - 1);
        JsonObject inviter = store.byId("users", i(invite, "inviter_id"));
        String who = s(inviter, "full_name", ""), what = nameOf(store, type, id);
        // One invite is answered on the card (invite_id); several are listed on the inviters screen (no invite_id).
        return o("invite_id", pending.size() == 1 ? i(invite, "id") : null, "client_id", i(inviter, "id"), "avatar_url", s(inviter, "avatar_url", ""),
                "title", title(who + " invited you to " + what, who, what), "reward", reward(store, type, id, who));
    }

    /** The viewer's friends with where each stands: invited (pending/accepted/declined), already following, or free. */
    private Object friendsToInvite(Call c, String type) {
        JsonObject me = c.me();
        target(type, c.id());
        List<JsonObject> items = new ArrayList<>();
        for (int friendId : store.friendIds(i(me, "id"))) {
            JsonObject friend = store.byId("users", friendId);
            if (friend == null) continue;
            JsonObject invite = store.first("invites", r -> i(r, "inviter_id") == i(me, "id") && i(r, "client_id") == friendId
                    && i(r, "resource_id") == c.id() && type.equals(s(r, "resource_type")));
            String status = invite != null ? s(invite, "status") : store.follow(friendId, type, c.id()) != null ? "unavailable" : "available";
            items.add(o("id", friendId, "full_name", s(friend, "full_name", ""), "avatar_url", s(friend, "avatar_url", ""), "invite_status", status));
        }
        return store.offsetPage(items, c.queryInt("offset"));
    }

    private Object invite(Call c, String type) {
        JsonObject me = c.me();
        target(type, c.id());
        int userId = c.fieldInt("client_invite[client_id]");
        JsonObject friend = store.need("users", userId, "resource");
        if (userId == i(me, "id")) throw ApiError.invalid(errorType(type), "invalid", "You can't invite yourself");
        if (store.first("invites", r -> i(r, "inviter_id") == i(me, "id") && i(r, "client_id") == userId
                && i(r, "resource_id") == c.id() && type.equals(s(r, "resource_type"))) != null)
            throw ApiError.invalid(errorType(type), "taken", "You have already invited " + s(friend, "full_name", ""));
        store.add("invites", o("inviter_id", i(me, "id"), "client_id", userId, "resource_type", type, "resource_id", c.id(), "status", "pending"));
        return o("id", userId, "full_name", s(friend, "full_name", ""), "avatar_url", s(friend, "avatar_url", ""), "invite_status", "pending");
    }

    /** Invites the viewer got to this place or event: {id, inviter, invite_status}. */
    private Object inviters(Call c, String type) {
        JsonObject me = c.me();
        target(type, c.id());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject invite : store.where("invites", r -> i(r, "client_id") == i(me, "id") && i(r, "resource_id") == c.id()
                && type.equals(s(r, "resource_type")))) {
            JsonObject inviter = store.byId("users", i(invite, "inviter_id"));
            if (inviter != null) items.add(o("id", i(invite, "id"), "invite_status", "pending".equals(s(invite, "status")) ? "available" : s(invite, "status"), "inviter",
                    o("id", i(inviter, "id"), "full_name", s(inviter, "full_name", ""), "avatar_url", s(inviter, "avatar_url", ""))));
        }
        return store.offsetPage(items, c.queryInt("offset"));
    }

    private Object declineAll(Call c, String type) {
        JsonObject me = c.me();
        target(type, c.id());
        for (JsonObject invite : store.where("invites", r -> i(r, "client_id") == i(me, "id") && i(r, "resource_id") == c.id()
                && type.equals(s(r, "resource_type")) && "pending".equals(s(r, "status"))))
            invite.addProperty("status", "declined");
        return null;
    }

    private JsonObject myInvite(Call c) {
        JsonObject me = c.me();
        JsonObject invite = store.first("invites", r -> i(r, "id") == c.id() && i(r, "client_id") == i(me, "id"));
        if (invite == null) throw ApiError.notFound("resource", "Invite");
        return invite;
    }

    /** Accepting follows the place or event; the inviter gets the invite reward. */
    private Object accept(Call c) {
        JsonObject invite = myInvite(c);
        String type = s(invite, "resource_type");
        int id = i(invite, "resource_id"), me = i(invite, "client_id");
        invite.addProperty("status", "accepted");
        if (store.follow(me, type, id) == null)
            store.add("follows", o("client_id", me, "resource_type", type, "resource_id", id, "push_setting", true));
        JsonObject inviter = store.byId("users", i(invite, "inviter_id"));
        JsonObject r = store.resource(type, id);
        int bonus = inviteReward(store, type, id);
        if (bonus > 0 && inviter != null)
            store.addBonus(i(inviter, "id"), type.equals("place") ? id : i(r, "place_id"), bonus, "Invite accepted: " + nameOf(store, type, id));
        String who = s(inviter, "full_name", ""), what = nameOf(store, type, id);
        return title("You accepted " + who + "'s invite to " + what, what);
    }

    private Object decline(Call c) {
        myInvite(c).addProperty("status", "declined");
        return null;
    }

    /** The invites page of the notifications tab, newest first, by cursor. */
    private Object invitesToMe(Call c) {
        JsonObject me = c.me();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject invite : store.where("invites", r -> i(r, "client_id") == i(me, "id"))) {
            String type = s(invite, "resource_type");
            int id = i(invite, "resource_id");
            JsonObject r = store.resource(type, id), inviter = store.byId("users", i(invite, "inviter_id"));
            if (r == null || inviter == null) continue;
            String who = s(inviter, "full_name", ""), what = s(r, "name", "");
            JsonObject resource = type.equals("place") ? store.placeMini(r)
                    : o("id", id, "name", what, "start_at", l(r, "start_at"), "place_name", s(store.byId("places", i(r, "place_id")), "name", ""));
            items.add(o("id", i(invite, "id"), "resource_type", type, "created_at", l(invite, "created_at"), "timestamp", Store.key(invite),
                    "invite_status", s(invite, "status"), "title", title(who + " invited you to " + what, who, what),
                    "reward", reward(store, type, id, who), "resource", resource,
                    "inviter", o("id", i(inviter, "id"), "full_name", who, "avatar_url", s(inviter, "avatar_url", ""))));
        }
        items.sort(Comparator.comparingLong((JsonObject item) -> l(item, "timestamp")).reversed());
        return store.cursorPage(items, c.queryLong("before"), c.queryLong("after"));
    }
}

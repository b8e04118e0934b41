/*
 * Part of the stand-in for the app's backend (see StandInServer): the account endpoints (sign-up, the sign-ins,
 * passwords, linked sign-in methods, profile and its edits, settings, tags, devices, blocks, people, activities,
 * notifications, countries).
 */
package com.symeren.android.stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.symeren.android.stubs.server.Json.b;
import static com.symeren.android.stubs.server.Json.has;
import static com.symeren.android.stubs.server.Json.i;
import static com.symeren.android.stubs.server.Json.l;
import static com.symeren.android.stubs.server.Json.o;
import static com.symeren.android.stubs.server.Json.s;

final class ClientRoutes {
    private final Store store;

    ClientRoutes(StandInServer server, Store store) {
        this.store = store;
        server.on("POST", "clients/sign_in", this::signIn);
        server.on("POST", "clients/sign_up", this::signUp);
        server.on("POST", "clients/social_sign_in", this::socialSignIn);
        server.on("POST", "clients/reset_password", this::resetPassword);
        server.on("POST", "clients/update_password", this::recoverPassword);
        server.on("DELETE", "clients/sign_out", this::signOut);
        server.on("POST", "clients/settings/update_password", this::changePassword);
        server.on("POST", "clients/auth/link", this::link);
        server.on("POST", "clients/auth/unlink", this::unlink);
        server.on("GET", "clients/me", c -> store.profile(c.me()));
        server.on("POST", "clients/me", this::updateProfile);
        server.on("POST", "clients/user_name/availability", this::userNameAvailability);
        server.on("GET", "clients/settings", this::settings);
        server.on("PATCH", "clients/settings", this::switchFriendActivity);
        server.on("PATCH", "clients/settings/pushes/{id}", this::switchPlacePush);
        server.on("GET", "clients/tags", c -> tags(c.me(), false));
        server.on("PATCH", "clients/tags", this::applyTags);
        server.on("GET", "tags/recommended", c -> tags(c.me(), true));
        server.on("POST", "clients/personalize", this::personalize);
        server.on("GET", "clients/country_autocomplete", this::countries);
        server.on("POST", "devices", this::registerDevice);
        server.on("DELETE", "devices/{token}", this::unregisterDevice);
        server.on("GET", "clients/activities", c -> {
            JsonObject me = c.me();
            return store.cursorPage(store.activities(java.util.Arrays.asList(i(me, "id")), me), c.queryLong("before"), c.queryLong("after"));
        });
        server.on("GET", "clients/notifications", this::notifications);
        server.on("GET", "clients/notifications/count", this::notificationCount);
        server.on("GET", "clients/followed_places", c -> followedPlaces(i(c.me(), "id"), c.me()));
        server.on("GET", "explore/clients", c -> store.offsetPage(people(c, null), c.queryInt("offset")));
        server.on("GET", "explore/clients/search", c -> store.offsetPage(people(c, c.query("query")), c.queryInt("offset")));
        server.on("GET", "clients/user_name/{userName}", c -> store.publicProfile(byUserName(c.var("userName")), c.viewer()));
        server.on("GET", "clients/user_name/{userName}/activities", c -> userActivities(byUserName(c.var("userName")), c));
        server.on("GET", "clients/{id}", c -> store.publicProfile(store.need("users", c.id(), "resource"), c.viewer()));
        server.on("GET", "clients/{id}/activities", c -> userActivities(store.need("users", c.id(), "resource"), c));
        server.on("GET", "clients/{id}/followers", c -> followList(c, true));
        server.on("GET", "clients/{id}/followings", c -> followList(c, false));
        server.on("GET", "clients/{id}/followed_places", c -> followedPlaces(i(store.need("users", c.id(), "resource"), "id"), c.viewer()));
        server.on("POST", "clients/{id}/block", this::block);
        server.on("DELETE", "clients/{id}/block", this::unblock);
    }

    // ---- sign-up and sign-in ----

    private Object signIn(Call c) {
        store.checkClient(c);
        String confirmation = c.field("confirmation_token");
        if (confirmation != null) {
            JsonObject user = store.first("users", u -> confirmation.equals(s(u, "confirmation_token")));
            if (user == null) throw ApiError.invalid("credential", "invalid", "This confirmation link is invalid or has expired");
            user.remove("confirmation_token");
            return store.tokenAnswer(user);
        }
        String email = c.field("email");
        if (email == null || email.trim().isEmpty()) throw ApiError.invalid("email", "blank", "Email can't be blank");
        JsonObject user = store.userByEmail(email);
        if (user == null) throw ApiError.notFound("email", "An account with this email was");
        if (has(user, "confirmation_token")) throw ApiError.invalid("email", "confirmation", "Please confirm your email first");
        if (!has(user, "password") || !s(user, "password").equals(c.field("password")))
            throw new ApiError(401, "credential", "invalid", "Invalid email or password");
        return store.tokenAnswer(user);
    }

    private void checkPassword(String password, String confirmation) {
        if (password == null || password.length() < 6)
            throw ApiError.invalid("credential", "too_short", "Password is too short (minimum is 6 characters)");
        if (confirmation != null && !confirmation.equals(password))
            throw ApiError.invalid("credential", "confirmation", "Password confirmation doesn't match");
    }

    private void checkNewEmail(String email, JsonObject self) {
        if (email == null || email.trim().isEmpty()) throw ApiError.invalid("email", "blank", "Email can't be blank");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw ApiError.invalid("email", "invalid", "Email is invalid");
        JsonObject other = store.userByEmail(email);
        if (other != null && other != self) throw ApiError.invalid("email", "taken", "Email has already been taken");
    }

    private Object signUp(Call c) {
        store.checkClient(c);
        String email = c.field("client[email]");
        checkNewEmail(email, null);
        checkPassword(c.field("client[password]"), null);
        JsonObject user = store.add("users", o("email", email.trim(), "password", c.field("client[password]"),
                "full_name", c.field("client[full_name]"), "is_personalized", false, "push_setting", true));
        return store.tokenAnswer(user);
    }

    /**
     * A known Facebook token or WeChat code signs its account in. An unknown one with an e-mail makes an
     * account that waits for the e-mail's confirmation link; without an e-mail it asks for one.
     */
    private Object socialSignIn(Call c) {
        store.checkClient(c);
        String key = c.field("facebook_token") != null ? "facebook_token" : "wechat_code";
        String value = c.field(key);
        if (value == null) throw ApiError.invalid("credential", "blank", "No Facebook token or WeChat code");
        JsonObject user = store.first("users", u -> value.equals(s(u, key)));
        if (user != null) return store.tokenAnswer(user);
        String email = c.field("email");
        if (email == null) throw ApiError.invalid("email", "blank", "Please enter your email");
        user = store.userByEmail(email);
        if (user == null) {
            checkNewEmail(email, null);
            user = store.add("users", o("email", email.trim(), "is_personalized", false, "push_setting", true));
        }
        user.addProperty(key, value);
        user.addProperty("confirmation_token", Store.randomToken(16));
        throw ApiError.invalid("email", "confirmation", "We have sent a confirmation link to " + email);
    }

    private Object resetPassword(Call c) {
        JsonObject user = store.userByEmail(c.field("email"));
        if (user == null) throw ApiError.notFound("email", "An account with this email was");
        user.addProperty("reset_password_token", Store.randomToken(16));
        return null;
    }

    private Object recoverPassword(Call c) {
        store.checkClient(c);
        String token = c.field("reset_password_token");
        JsonObject user = token == null ? null : store.first("users", u -> token.equals(s(u, "reset_password_token")));
        if (user == null) throw ApiError.invalid("credential", "invalid", "This reset link is invalid or has expired");
        checkPassword(c.field("password"), c.field("password_confirmation"));
        user.addProperty("password", c.field("password"));
        user.remove("reset_password_token");
        return null;
    }

    private Object signOut(Call c) {
        c.me();
        String token = c.token();
        store.remove("tokens", store.first("tokens", t -> token.equals(s(t, "token"))));
        return null;
    }

    private Object changePassword(Call c) {
        JsonObject me = c.me();
        if (!s(me, "password", "").equals(c.field("client[current_password]")))
            throw ApiError.invalid("current_password", "invalid", "Current password is invalid");
        checkPassword(c.field("client[password]"), c.field("client[password_confirmation]"));
        me.addProperty("password", c.field("client[password]"));
        return null;
    }

    private Object link(Call c) {
        JsonObject me = c.me();
        if (c.field("email") != null) {
            checkNewEmail(c.field("email"), me);
            checkPassword(c.field("password"), null);
            me.addProperty("email", c.field("email").trim());
            me.addProperty("password", c.field("password"));
        }
        for (String key : new String[]{"facebook_token", "wechat_code"}) {
            String value = c.field(key);
            if (value == null) continue;
            JsonObject other = store.first("users", u -> value.equals(s(u, key)));
            if (other != null && other != me) throw ApiError.invalid("facebook_id", "taken", "This account is linked to another user");
            me.addProperty(key, value);
        }
        return store.profile(me);
    }

    private Object unlink(Call c) {
        JsonObject me = c.me();
        String type = String.valueOf(c.field("type")).toLowerCase(Locale.ROOT);
        me.remove(type.equals("facebook") ? "facebook_token" : type.equals("wechat") ? "wechat_code" : "password");
        return store.profile(me);
    }

    // ---- profile ----

    private Object updateProfile(Call c) {
        JsonObject me = c.me();
        String userName = c.field("client[user_name]");
        if (userName != null) {
            checkUserName(userName, me);
            me.addProperty("user_name", userName);
        }
        String[][] fields = {{"client[full_name]", "full_name"}, {"client[phone]", "phone"}, {"client[gender]", "gender"},
                {"client[info]", "info"}, {"client[country]", "country"}};
        for (String[] f : fields) if (c.field(f[0]) != null) me.addProperty(f[1], c.field(f[0]));
        if (c.field("client[birthday]") != null) me.addProperty("birthday", Long.parseLong(c.field("client[birthday]").trim()));
        for (Call.Part part : c.parts.values()) {
            if (part.fileName == null) continue;
            String name = "avatar_" + i(me, "id") + "_" + Store.randomToken(4) + (part.fileName.contains(".")
                    ? part.fileName.substring(part.fileName.lastIndexOf('.')) : ".jpg");
            store.add("uploads", o("file", name, "content_type", part.contentType, "bytes", java.util.Base64.getEncoder().encodeToString(part.bytes)));
            me.addProperty("avatar_url", "uploads/" + name);
        }
        return store.profile(me);
    }

    private void checkUserName(String userName, JsonObject self) {
        if (userName.trim().isEmpty()) throw ApiError.invalid("user_name", "blank", "User name can't be blank");
        if (!userName.matches("[A-Za-z0-9_.]+")) throw ApiError.invalid("user_name", "invalid", "User name may hold letters, digits, _ and . only");
        JsonObject other = store.first("users", u -> userName.equalsIgnoreCase(s(u, "user_name")));
        if (other != null && other != self) throw ApiError.invalid("user_name", "taken", "User name has already been taken");
    }

    /** A free name asked for by a signed-in client becomes that client's user name (personalization saves it so). */
    private Object userNameAvailability(Call c) {
        JsonObject viewer = c.viewer();
        checkUserName(String.valueOf(c.field("user_name")), viewer);
        if (viewer != null) viewer.addProperty("user_name", c.field("user_name"));
        return o("user_name", c.field("user_name"), "available", true);
    }

    private JsonObject byUserName(String userName) {
        JsonObject user = store.first("users", u -> userName.equalsIgnoreCase(s(u, "user_name")));
        if (user == null) throw ApiError.notFound("resource", "User " + userName);
        return user;
    }

    private Object userActivities(JsonObject user, Call c) {
        return store.offsetPage(store.activities(java.util.Arrays.asList(i(user, "id")), c.viewer()), c.queryInt("offset"));
    }

    private Object followList(Call c, boolean followers) {
        int id = i(store.need("users", c.id(), "resource"), "id");
        List<JsonObject> result = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        if (followers) for (JsonObject f : store.follows("client", id)) ids.add(i(f, "client_id"));
        else ids = store.friendIds(id);
        for (int userId : ids) {
            JsonObject user = store.byId("users", userId);
            if (user != null) result.add(store.userShort(user, c.viewer()));
        }
        return Json.el(result);
    }

    private Object followedPlaces(int userId, JsonObject viewer) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject f : store.where("follows", r -> i(r, "client_id") == userId && "place".equals(Store.type(s(r, "resource_type"))))) {
            JsonObject place = store.byId("places", i(f, "resource_id"));
            if (place != null) result.add(store.placeShort(place, viewer));
        }
        return Json.el(result);
    }

    /** Everyone but the viewer and who blocked either way, most followed first; with a query, by name. */
    private List<JsonObject> people(Call c, String query) {
        JsonObject viewer = c.viewer();
        int me = Store.vid(viewer);
        String q = query == null ? null : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject user : store.list("users")) {
            int id = i(user, "id");
            if (id == me || store.blocked(me, id) || store.blocked(id, me)) continue;
            if (q != null && !(s(user, "full_name", "") + " " + s(user, "user_name", "")).toLowerCase(Locale.ROOT).contains(q)) continue;
            result.add(store.userShort(user, viewer));
        }
        result.sort(Comparator.comparingInt((JsonObject u) -> i(u, "followers_count")).reversed());
        return result;
    }

    private Object block(Call c) {
        JsonObject me = c.me();
        int id = i(store.need("users", c.id(), "resource"), "id");
        if (id == i(me, "id")) throw ApiError.invalid("resource", "invalid", "You can't block yourself");
        if (store.blocked(i(me, "id"), id)) throw ApiError.invalid("resource", "taken", "Already blocked");
        store.add("blocks", o("client_id", i(me, "id"), "blocked_id", id));
        return null;
    }

    private Object unblock(Call c) {
        JsonObject me = c.me();
        JsonObject block = store.first("blocks", r -> i(r, "client_id") == i(me, "id") && i(r, "blocked_id") == c.id());
        if (block == null) throw ApiError.notFound("resource", "Block");
        store.remove("blocks", block);
        return null;
    }

    // ---- settings, tags, devices ----

    private Object settings(Call c) {
        JsonObject me = c.me();
        List<JsonObject> places = new ArrayList<>();
        for (JsonObject f : store.where("follows", r -> i(r, "client_id") == i(me, "id") && "place".equals(Store.type(s(r, "resource_type"))))) {
            JsonObject place = store.byId("places", i(f, "resource_id"));
            if (place != null) places.add(o("id", i(f, "id"), "push_setting", !has(f, "push_setting") || b(f, "push_setting"),
                    "place", o("id", i(place, "id"), "name", s(place, "name", ""), "logo_url", s(place, "logo_url", ""))));
        }
        return o("notifications", o("push_setting", !has(me, "push_setting") || b(me, "push_setting")), "places", places);
    }

    private Object switchFriendActivity(Call c) {
        JsonObject me = c.me();
        me.addProperty("push_setting", Boolean.parseBoolean(c.field("notifications[push_setting]")));
        return o("notifications", o("push_setting", b(me, "push_setting")));
    }

    private Object switchPlacePush(Call c) {
        JsonObject me = c.me();
        JsonObject follow = store.first("follows", f -> i(f, "id") == c.id() && i(f, "client_id") == i(me, "id"));
        if (follow == null) throw ApiError.notFound("place", "Followed place");
        follow.addProperty("push_setting", Boolean.parseBoolean(c.field("follower[push_setting]")));
        return o("id", i(follow, "id"), "push_setting", b(follow, "push_setting"));
    }

    /** All tags (or the recommended ones) with is_selected for the user's own. */
    private Object tags(JsonObject me, boolean recommended) {
        List<JsonObject> result = new ArrayList<>();
        List<Integer> mine = Json.ints(me, "tag_ids");
        for (JsonObject tag : store.list("tags"))
            if (!recommended || !has(tag, "recommended") || b(tag, "recommended"))
                result.add(o("id", i(tag, "id"), "name", s(tag, "name", ""), "is_selected", mine.contains(i(tag, "id"))));
        return Json.el(result);
    }

    /** Sets the user's tags; a request without tag_ids[] changes nothing. */
    private Object applyTags(Call c) {
        JsonObject me = c.me();
        List<Integer> ids = c.queryInts("tag_ids[]");
        if (ids != null) me.add("tag_ids", Json.el(ids));
        return null;
    }

    private Object personalize(Call c) {
        JsonObject me = c.me();
        List<Integer> places = c.fieldInts("place_ids[]");
        if (places != null) for (int id : places)
            if (store.byId("places", id) != null && store.follow(i(me, "id"), "place", id) == null)
                store.add("follows", o("client_id", i(me, "id"), "resource_type", "place", "resource_id", id, "push_setting", true));
        List<Integer> tags = c.fieldInts("tag_ids[]");
        if (tags != null) me.add("tag_ids", Json.el(tags));
        me.addProperty("is_personalized", true);
        return null;
    }

    /** Countries whose name (in the Accept-Language language when the data has it) starts with the phrase. */
    private Object countries(Call c) {
        String language = c.request.getHeader("Accept-Language");
        String key = language == null ? "name" : "name_" + language.trim().toLowerCase(Locale.ROOT).split("[-_,;]")[0];
        String phrase = c.query("phrase") == null ? "" : c.query("phrase").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject country : store.list("countries")) {
            String name = s(country, key, s(country, "name", ""));
            if (name.toLowerCase(Locale.ROOT).startsWith(phrase)) result.add(o("alpha3", s(country, "alpha3"), "name", name));
        }
        return Json.el(result);
    }

    private Object registerDevice(Call c) {
        JsonObject me = c.me();
        String token = c.field("device[token]");
        if (token == null || token.isEmpty()) throw ApiError.invalid("resource", "blank", "Device token can't be blank");
        JsonObject device = store.first("devices", d -> token.equals(s(d, "token")));
        if (device != null) store.remove("devices", device);
        store.add("devices", o("client_id", i(me, "id"), "token", token, "environment", c.field("device[environment]")));
        return null;
    }

    private Object unregisterDevice(Call c) {
        JsonObject device = store.first("devices", d -> c.var("token").equals(s(d, "token")));
        if (device == null) throw ApiError.notFound("resource", "Device");
        store.remove("devices", device);
        return null;
    }

    // ---- notifications: what the people the user follows did ----

    private List<JsonObject> friendNotifications(JsonObject me) {
        List<Integer> friends = store.friendIds(i(me, "id"));
        friends.removeIf(id -> store.blocked(i(me, "id"), id));
        List<JsonObject> result = new ArrayList<>();
        // The app keeps a notification's id as its sequence and asks for the newer ones with after=<newest id>
        // (FriendsNotificationsFragment), so ids count up with time: 1 is the oldest activity of anyone.
        List<Integer> everyone = new ArrayList<>();
        for (JsonObject user : store.list("users")) everyone.add(i(user, "id"));
        List<Integer> newestFirst = new ArrayList<>();
        for (JsonObject a : store.activities(everyone, me)) newestFirst.add(i(a, "id"));
        for (JsonObject a : store.activities(friends, me)) {
            JsonObject resource = Json.obj(a, "resource");
            String type = s(a, "resource_type");
            String subtitle = s(resource, "name", s(resource, "title", s(resource, "full_name", s(Json.obj(resource, "place"), "name", ""))));
            String image = s(resource, "thumb_url", s(resource, "logo_url", s(resource, "avatar_url", "")));
            JsonObject actor = Json.obj(a, "client");
            result.add(o("id", newestFirst.size() - newestFirst.indexOf(i(a, "id")), "activity_type", s(a, "activity_type"), "timestamp", l(a, "timestamp"),
                    "created_at", l(a, "created_at"), "resource", o("type", type, "id", i(resource, "id")),
                    "client", o("id", i(actor, "id"), "full_name", s(actor, "full_name"), "avatar_url", s(actor, "avatar_url")),
                    "subtitle", subtitle, "small_image_url", s(actor, "avatar_url"), "big_image_url", image));
        }
        return result;
    }

    private Object notifications(Call c) {
        JsonObject me = c.me();
        Long before = c.queryLong("before"), after = c.queryLong("after");
        if (before == null) me.addProperty("notifications_seen_at", store.now());
        List<JsonObject> items = friendNotifications(me);
        if (after != null) items.removeIf(n -> l(n, "id") <= after);
        return store.cursorPage(items, before, null);
    }

    private Object notificationCount(Call c) {
        JsonObject me = c.me();
        long seen = l(me, "notifications_seen_at");
        int count = 0;
        for (JsonObject n : friendNotifications(me)) if (l(n, "created_at") > seen) count++;
        int invites = store.where("invites", r -> i(r, "client_id") == i(me, "id") && "pending".equals(s(r, "status"))).size();
        return o("notifications_count", count, "invitations_count", invites);
    }
}

/*
 * Part of the stand-in for the app's backend (see StandInServer): the wallet (bonuses per place and their
 * transactions, bought offers, tickets) and the purchases that fill it (offers paid with bonuses, tickets).
 */
package com.symeren.android.stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.symeren.android.stubs.server.Json.b;
import static com.symeren.android.stubs.server.Json.i;
import static com.symeren.android.stubs.server.Json.l;
import static com.symeren.android.stubs.server.Json.o;
import static com.symeren.android.stubs.server.Json.obj;
import static com.symeren.android.stubs.server.Json.s;

final class WalletRoutes {
    private final Store store;

    WalletRoutes(StandInServer server, Store store) {
        this.store = store;
        server.on("GET", "wallet/bonuses", this::bonuses);
        server.on("GET", "wallet/bonuses/{id}/transactions", this::transactions);
        server.on("GET", "places/{id}/bonuses", c -> store.bonusAt(c.me(), store.need("places", c.id(), "place")));
        server.on("GET", "events/{id}/bonuses", c -> store.bonusAt(c.me(),
                store.need("places", i(store.need("events", c.id(), "event"), "place_id"), "place")));
        server.on("GET", "wallet/offers", c -> store.offsetPage(boughtOffers(c.me(), null), c.queryInt("offset")));
        server.on("GET", "wallet/offers/search", c -> store.offsetPage(boughtOffers(c.me(), c.query("query")), c.queryInt("offset")));
        server.on("POST", "offers/{id}/buy", this::buyOffer);
        server.on("GET", "events/{id}/ticket_categories", this::ticketCategories);
        server.on("POST", "ticket_category/{id}/buy", this::buyTickets);
        server.on("GET", "wallet/ticket_categories", c -> store.offsetPage(ticketPacks(c.me(), null), c.queryInt("offset")));
        server.on("GET", "wallet/ticket_categories/search", c -> store.offsetPage(ticketPacks(c.me(), c.query("query")), c.queryInt("offset")));
        server.on("GET", "wallet/ticket_category/{id}", this::tickets);
    }

    // ---- bonuses ----

    private Object bonuses(Call c) {
        JsonObject me = c.me();
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject bonus : store.where("bonuses", r -> i(r, "client_id") == i(me, "id"))) {
            JsonObject place = store.byId("places", i(bonus, "place_id"));
            result.add(o("id", i(bonus, "id"), "bonuses", i(bonus, "bonuses"), "discount", i(place, "discount"),
                    "code", s(bonus, "code", ""), "place", store.placeMini(place)));
        }
        return Json.el(result);
    }

    /** The history of the user's bonus at a place: {id} is the place's id, as the app sends it (BonusDetailsActivity). */
    private Object transactions(Call c) {
        JsonObject me = c.me();
        JsonObject bonus = store.first("bonuses", r -> i(r, "place_id") == c.id() && i(r, "client_id") == i(me, "id"));
        if (bonus == null) throw ApiError.notFound("resource", "Bonus");
        List<JsonObject> found = store.where("transactions", t -> i(t, "bonus_id") == i(bonus, "id"));
        found.sort(Comparator.comparingLong(Store::key).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject t : found) items.add(o("amount", i(t, "amount"), "title", s(t, "title", ""), "created_at", l(t, "created_at")));
        return store.offsetPage(items, c.queryInt("offset"));
    }

    // ---- offers ----

    private List<JsonObject> boughtOffers(JsonObject me, String query) {
        String q = query == null ? null : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = store.where("purchases", p -> i(p, "client_id") == i(me, "id"));
        found.sort(Comparator.comparingLong(Store::key).reversed());
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject purchase : found) {
            JsonObject offer = store.byId("offers", i(purchase, "offer_id"));
            if (offer != null && (q == null || s(offer, "name", "").toLowerCase(Locale.ROOT).contains(q)))
                result.add(store.offerJson(offer, me));
        }
        return result;
    }

    /** One more of the offer in the wallet; its price is paid from the user's bonuses at the offer's place. */
    private Object buyOffer(Call c) {
        JsonObject me = c.me();
        JsonObject offer = store.need("offers", c.id(), "offer");
        if (!b(offer, "is_active")) throw ApiError.invalid("offer", "inclusion", "This offer is not available now");
        int price = i(offer, "price");
        if (price > 0) {
            JsonObject bonus = store.bonus(i(me, "id"), i(offer, "place_id"), false);
            if (i(bonus, "bonuses") < price)
                throw ApiError.invalid("offer", "count", "You need " + price + " bonuses, you have " + i(bonus, "bonuses"));
            store.addBonus(i(me, "id"), i(offer, "place_id"), -price, "Offer: " + s(offer, "name", ""));
        }
        JsonObject purchase = store.purchase(i(me, "id"), i(offer, "id"));
        if (purchase == null)
            store.add("purchases", o("client_id", i(me, "id"), "offer_id", i(offer, "id"), "code", Store.randomCode(), "amount", 1, "total_price", price));
        else {
            purchase.addProperty("amount", i(purchase, "amount") + 1);
            purchase.addProperty("total_price", i(purchase, "total_price") + price);
        }
        return store.offerJson(offer, me);
    }

    // ---- tickets ----

    private Object ticketCategories(Call c) {
        JsonObject event = store.need("events", c.id(), "event");
        JsonObject place = store.byId("places", i(event, "place_id"));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject category : store.where("ticket_categories", t -> i(t, "event_id") == i(event, "id")))
            result.add(o("id", i(category, "id"), "name", s(category, "name", ""), "description", s(category, "description", ""),
                    "price", i(category, "price"), "available_tickets", i(category, "total") - store.sold(category),
                    "event_name", s(event, "name", ""), "event_start_at", l(event, "start_at"), "event_place_name", s(place, "name", ""),
                    "event_feed_cover_url", s(event, "feed_cover_url", "")));
        return Json.el(result);
    }

    /** A ticket category as the wallet shows it, with the user's count of tickets in it. */
    private JsonObject pack(JsonObject category, int count, long createdAt, JsonObject viewer) {
        JsonObject event = store.byId("events", i(category, "event_id"));
        return o("id", i(category, "id"), "name", s(category, "name", ""), "price", i(category, "price"),
                "total_price", i(category, "price") * count, "tickets_count", count, "created_at", createdAt,
                "event", event == null ? null : store.eventShort(event, viewer));
    }

    private Object buyTickets(Call c) {
        JsonObject me = c.me();
        JsonObject category = store.need("ticket_categories", c.id(), "order");
        JsonObject event = store.need("events", i(category, "event_id"), "event");
        int count = c.fieldInt("count");
        if (count < 1) throw ApiError.invalid("order", "greater_than", "Choose at least one ticket");
        if ("closed".equals(store.ticketsStatus(event))) throw ApiError.invalid("event", "invalid", "This event is over");
        int left = i(category, "total") - store.sold(category);
        if (count > left) throw ApiError.invalid("order", "count", left == 0 ? "Sold out" : "Only " + left + " tickets left");
        for (int k = 0; k < count; k++)
            store.add("tickets", o("client_id", i(me, "id"), "ticket_category_id", i(category, "id"), "code", Store.randomToken(8), "status", "valid"));
        String invite = c.field("client_invite_id");
        if (invite != null && !invite.isEmpty()) {
            JsonObject accepted = store.first("invites", r -> i(r, "id") == Integer.parseInt(invite) && i(r, "client_id") == i(me, "id"));
            if (accepted != null) accepted.addProperty("status", "accepted");
        }
        int bonus = i(obj(event, "bonuses"), "checkin");
        JsonObject reward = bonus <= 0 ? null : o("text", "Check in at the event to get " + bonus + " bonuses",
                "highlights", java.util.Arrays.asList(o("phrase", String.valueOf(bonus), "icon", "unightcoin", "position", "suffix")));
        return o("ticket_category", pack(category, count, store.now(), me), "reward", reward);
    }

    /** The categories the user holds tickets in; with a query, by event or category name. */
    private List<JsonObject> ticketPacks(JsonObject me, String query) {
        String q = query == null ? null : query.trim().toLowerCase(Locale.ROOT);
        Map<Integer, List<JsonObject>> byCategory = new LinkedHashMap<>();
        for (JsonObject ticket : store.where("tickets", t -> i(t, "client_id") == i(me, "id")))
            byCategory.computeIfAbsent(i(ticket, "ticket_category_id"), k -> new ArrayList<>()).add(ticket);
        List<JsonObject> result = new ArrayList<>();
        for (Map.Entry<Integer, List<JsonObject>> e : byCategory.entrySet()) {
            JsonObject category = store.byId("ticket_categories", e.getKey());
            JsonObject event = category == null ? null : store.byId("events", i(category, "event_id"));
            if (event == null) continue;
            if (q != null && !(s(event, "name", "") + " " + s(category, "name", "")).toLowerCase(Locale.ROOT).contains(q)) continue;
            result.add(pack(category, e.getValue().size(), l(e.getValue().get(0), "created_at"), me));
        }
        result.sort(Comparator.comparingLong((JsonObject p) -> l(obj(p, "event"), "start_at")).reversed());
        return result;
    }

    /** The user's tickets of one category, each with its code for the QR and its status. */
    private Object tickets(Call c) {
        JsonObject me = c.me();
        JsonObject category = store.need("ticket_categories", c.id(), "order");
        JsonObject event = store.byId("events", i(category, "event_id"));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject ticket : store.where("tickets", t -> i(t, "client_id") == i(me, "id") && i(t, "ticket_category_id") == c.id()))
            result.add(o("id", i(ticket, "id"), "code", s(ticket, "code", ""), "event_name", s(event, "name", ""),
                    "category_name", s(category, "name", ""), "status", s(ticket, "status", "valid")));
        return Json.el(result);
    }
}

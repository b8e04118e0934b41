/*
 * Stand-in for the app's backend, which can't be had: a small in-memory HTTP server on loopback (OkHttp's
 * MockWebServer with one router) that answers the endpoints of data/api/ApiInterface in the JSON shapes the
 * app's parsers (data/api/parser) read, keeps what the app sends, and serves the check-in WebSocket that
 * socket/ChannelSocketClient opens. Its starting content is data.json beside this file (or any other JSON
 * given to a constructor). Every answer is computed from that data and the request.
 */
package com.symeren.android.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.symeren.android.stubs.server.Json.i;
import static com.symeren.android.stubs.server.Json.o;
import static com.symeren.android.stubs.server.Json.s;

public final class StandInServer {
    static final String DATA_PATH = "com/symeren/android/stubs/server/data.json";

    /** What one route does with a call: a JsonElement (200), a MockResponse as is, or null (204). */
    interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/");
            this.handler = handler;
        }

        Map<String, String> match(String method, List<String> path) {
            if (!this.method.equals(method) || path.size() != segments.length) return null;
            Map<String, String> vars = new HashMap<>();
            for (int k = 0; k < segments.length; k++) {
                String seg = segments[k];
                if (seg.startsWith("{")) vars.put(seg.substring(1, seg.length() - 1), path.get(k));
                else if (!seg.equals(path.get(k))) return null;
            }
            return vars;
        }
    }

    final Store store;
    /** The path the API lives under, as in the app's api_base_url setting ("api/v1/"); startAt takes it from its URL. */
    private String apiPath = "api/v1/";
    private final MockWebServer web = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    /** Open check-in sockets: the socket, its user, and the identifiers it subscribed with. */
    private final Map<WebSocket, Integer> socketUsers = new HashMap<>();
    private final Map<WebSocket, List<String>> socketChannels = new HashMap<>();

    /** Starts from data.json beside this file. */
    public StandInServer() {
        this(defaultData());
    }

    /** Starts from the given JSON text (same shape as data.json). */
    public StandInServer(String json) {
        store = new Store(JsonParser.parseString(json).getAsJsonObject());
        new ClientRoutes(this, store);
        new ContentRoutes(this, store);
        new ActionRoutes(this, store);
        new WalletRoutes(this, store);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } finally {
                    CALLS.incrementAndGet();
                }
            }
        });
    }

    public static StandInServer fromFile(File file) throws IOException {
        return new StandInServer(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** data.json from the class path, else from stubs/ under the working directory (the project root). */
    static String defaultData() {
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(DATA_PATH)) {
            if (in != null) return new String(readAll(in), StandardCharsets.UTF_8);
            return new String(Files.readAllBytes(new File("stubs/" + DATA_PATH).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("No data.json for the stand-in server", e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Binds 127.0.0.1 on the port (0 = any free one). */
    public StandInServer start(int port) throws IOException {
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        web.start(InetAddress.getByName("127.0.0.1"), port);
        store.baseUrl = getBaseUrl();
        return this;
    }

    /** Binds the loopback port a setting names, e.g. the app's api_base_url "http://127.0.0.1:8089/". */
    public StandInServer startAt(String baseUrl) throws IOException {
        HttpUrl url = HttpUrl.get(baseUrl);
        if (!InetAddress.getByName(url.host()).isLoopbackAddress())
            throw new IllegalArgumentException("The stand-in server runs on loopback only: " + baseUrl);
        apiPath = url.encodedPath().substring(1);
        return start(url.port());
    }

    public void shutdown() throws IOException {
        // MockWebServer waits 5 s for its connection threads to end; a busy machine may need a few such rounds.
        for (int round = 1; ; round++) {
            try {
                web.shutdown();
                return;
            } catch (IOException e) {
                if (round == 4) throw e;
            }
        }
    }

    /** e.g. http://127.0.0.1:8089/api/v1/ : the API base URL to point the app at. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + web.getPort() + "/" + apiPath;
    }

    /** Host and port of the check-in socket (it answers an upgrade on any path, e.g. ws://127.0.0.1:8089/cable). */
    public String getSocketAuthority() {
        return "127.0.0.1:" + web.getPort();
    }

    // ---- what tests call ----

    /** The whole current state (a copy), to read what the app sent. */
    public JsonObject data() {
        synchronized (store) {
            return store.data.deepCopy();
        }
    }

    /** The confirmation token of a sign-up or social sign-in waiting for its e-mail link, or null. */
    public String confirmationToken(String email) {
        synchronized (store) {
            JsonObject user = store.userByEmail(email);
            return user == null ? null : s(user, "confirmation_token");
        }
    }

    /** The token of the last password-reset mail sent to the address, or null. */
    public String resetPasswordToken(String email) {
        synchronized (store) {
            JsonObject user = store.userByEmail(email);
            return user == null ? null : s(user, "reset_password_token");
        }
    }

    /** Signs the account in without a request and returns its new access token. */
    public String tokenFor(String email) {
        synchronized (store) {
            JsonObject user = store.userByEmail(email);
            if (user == null) throw new IllegalArgumentException("No account " + email);
            return store.issueToken(user);
        }
    }

    /**
     * Requests whose X-App-Version header is lower than this (or missing) get the wrong-version error.
     * null turns the check off.
     */
    public void setMinAppVersion(String version) {
        synchronized (store) {
            store.data.addProperty("min_app_version", version);
        }
    }

    /** How many items a page of a paged list holds (data.json's page_size), e.g. to make a short list page. */
    public void setPageSize(int size) {
        synchronized (store) {
            store.data.addProperty("page_size", size);
        }
    }

    /** Whether a check-in socket of this user is open and subscribed to a channel. */
    public boolean isSubscribed(int userId) {
        synchronized (store) {
            for (Map.Entry<WebSocket, Integer> e : socketUsers.entrySet())
                if (e.getValue() == userId && !socketChannels.get(e.getKey()).isEmpty()) return true;
            return false;
        }
    }

    /** Whether a check-in socket of this user is open (subscribed or not). */
    public boolean isConnected(int userId) {
        synchronized (store) {
            return socketUsers.containsValue(userId);
        }
    }

    /** Drops every open check-in socket without a close frame, as a lost connection does (the app sees a failure). */
    public void dropSockets() {
        synchronized (store) {
            for (WebSocket socket : new ArrayList<>(socketUsers.keySet())) {
                okhttp3.internal.ws.RealWebSocket.Streams streams;
                try {
                    java.lang.reflect.Field field = okhttp3.internal.ws.RealWebSocket.class.getDeclaredField("streams");
                    field.setAccessible(true);
                    streams = (okhttp3.internal.ws.RealWebSocket.Streams) field.get(socket);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                ((okhttp3.internal.ws.RealWebSocket) socket).failWebSocket(new IOException("connection lost"), null);
                // MockWebServer keeps reading a failed socket until the peer writes: close the connection itself.
                try {
                    streams.sink.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Checks a ticket in at the door: the ticket turns used, the event's check-in bonus goes to the owner's
     * wallet, and the owner's subscribed sockets get the CHECKIN message. False if the ticket is unknown or
     * already used.
     */
    public boolean checkIn(int ticketId) {
        synchronized (store) {
            JsonObject ticket = store.byId("tickets", ticketId);
            if (ticket == null || "used".equals(s(ticket, "status"))) return false;
            ticket.addProperty("status", "used");
            ticket.addProperty("used_at", store.now());
            JsonObject event = store.byId("events", i(store.byId("ticket_categories", i(ticket, "ticket_category_id")), "event_id"));
            int bonus = event == null ? 0 : i(Json.obj(event, "bonuses"), "checkin");
            if (bonus > 0) store.addBonus(i(ticket, "client_id"), i(event, "place_id"), bonus, "Check-in: " + s(event, "name"));
            for (Map.Entry<WebSocket, Integer> e : socketUsers.entrySet()) {
                if (e.getValue() != i(ticket, "client_id")) continue;
                for (String identifier : socketChannels.get(e.getKey())) {
                    JsonObject message = o("type", "checkin", "notification", o("ticket_id", ticketId));
                    e.getKey().send(o("identifier", identifier, "message", message).toString());
                }
            }
            return true;
        }
    }

    // ---- the router ----

    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** Bumped by any server when a call arrives and when its answer is ready (tests wait until this stays still). */
    public static final java.util.concurrent.atomic.AtomicInteger CALLS = new java.util.concurrent.atomic.AtomicInteger();

    private MockResponse answer(RecordedRequest request) {
        CALLS.incrementAndGet();
        synchronized (store) {
            try {
                Call call = new Call(request, store);
                List<String> prefix = HttpUrl.get("http://h/" + apiPath).pathSegments();
                int n = prefix.size() - 1;
                if (call.path.size() > n && call.path.subList(0, n).equals(prefix.subList(0, n))) call.path.subList(0, n).clear();
                if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) return openSocket(call);
                checkVersion(request);
                // The route with the fewest variables wins: clients/me before clients/{id}.
                Route best = null;
                for (Route route : routes) {
                    Map<String, String> vars = route.match(call.method, call.path);
                    if (vars != null && (best == null || vars.size() < call.vars.size())) {
                        best = route;
                        call.vars = vars;
                    }
                }
                if (best != null) return respond(best.handler.handle(call));
                throw new ApiError(404, "resource", "not_found", "No such endpoint: " + call.method + " " + request.getPath());
            } catch (ApiError e) {
                return e.response();
            } catch (RuntimeException e) {
                return new MockResponse().setResponseCode(500)
                        .setBody(o("error", o("default", String.valueOf(e))).toString());
            }
        }
    }

    private MockResponse respond(Object out) {
        if (out instanceof MockResponse) return (MockResponse) out;
        if (out == null) return new MockResponse().setResponseCode(204);
        String body = ((JsonElement) out).toString().replace("{base}", getBaseUrl());
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private void checkVersion(RecordedRequest request) {
        String min = s(store.data, "min_app_version");
        if (min == null || min.isEmpty()) return;
        String version = request.getHeader("X-App-Version");
        if (version == null || compareVersions(version, min) < 0)
            throw new ApiError(426, "wrong_version", "default", "Please update the app to version " + min + " or newer");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? parseOr0(x[k]) : 0, q = k < y.length ? parseOr0(y[k]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseOr0(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9].*$", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- the check-in socket (ActionCable-like: {command, identifier} in, {identifier, message} out) ----

    private MockResponse openSocket(Call call) {
        String token = call.query("token");
        JsonObject user = token == null ? null : store.userForToken(token);
        if (user == null) throw new ApiError(401, "credential", "invalid", "Unknown token");
        final int userId = i(user, "id");
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (store) {
                    socketUsers.put(webSocket, userId);
                    socketChannels.put(webSocket, new ArrayList<>());
                }
                webSocket.send(o("type", "welcome").toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                String identifier = s(message, "identifier");
                if (identifier == null) return;
                synchronized (store) {
                    List<String> channels = socketChannels.get(webSocket);
                    if (channels == null) return;
                    channels.remove(identifier);
                    if ("subscribe".equals(s(message, "command"))) channels.add(identifier);
                }
                if ("subscribe".equals(s(message, "command")))
                    webSocket.send(o("identifier", identifier, "type", "confirm_subscription").toString());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                forget(webSocket);
                webSocket.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                forget(webSocket);
            }
        });
    }

    private void forget(WebSocket webSocket) {
        synchronized (store) {
            socketUsers.remove(webSocket);
            socketChannels.remove(webSocket);
        }
    }
}

/*
 * Part of the stand-in for the app's backend (see StandInServer): one request as the routes read it (path
 * variables, query, url-encoded form or multipart fields, the signed-in user from the token).
 */
package com.symeren.android.stubs.server;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

final class Call {
    /** One multipart part: its text, or its bytes and file name for a file. */
    static final class Part {
        String fileName;
        String contentType;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    final String method;
    final List<String> path;
    final HttpUrl url;
    final RecordedRequest request;
    Map<String, String> vars = Collections.emptyMap();
    private final Map<String, List<String>> form = new HashMap<>();
    final Map<String, Part> parts = new LinkedHashMap<>();
    private final Store store;

    Call(RecordedRequest request, Store store) {
        this.request = request;
        this.store = store;
        this.method = request.getMethod();
        this.url = request.getRequestUrl();
        List<String> segments = new ArrayList<>(url.pathSegments());
        if (!segments.isEmpty() && segments.get(segments.size() - 1).isEmpty()) segments.remove(segments.size() - 1);
        this.path = segments;
        byte[] body = request.getBody().readByteArray();
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) readForm(new String(body, StandardCharsets.UTF_8));
        if (type != null && type.startsWith("multipart/")) readParts(body, type);
    }

    private void readForm(String body) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** multipart/form-data: each part's name from its Content-Disposition; bytes kept as sent. */
    private void readParts(byte[] body, String contentType) {
        String boundary = contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = chunk.substring(0, split);
            String content = chunk.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (name.equals(headers)) continue;
            Part part = new Part();
            if (headers.matches("(?is).*filename=\"([^\"]*)\".*"))
                part.fileName = headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
            if (headers.matches("(?is).*content-type:\\s*([^\\r\\n]+).*"))
                part.contentType = headers.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim();
            part.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name, part);
        }
    }

    int id() {
        return intVar("id");
    }

    int intVar(String name) {
        try {
            return Integer.parseInt(vars.get(name));
        } catch (NumberFormatException e) {
            throw ApiError.notFound("resource", name + " " + vars.get(name));
        }
    }

    String var(String name) {
        return vars.get(name);
    }

    String query(String name) {
        return url.queryParameter(name);
    }

    int queryInt(String name) {
        String value = query(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    Long queryLong(String name) {
        String value = query(name);
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }

    boolean queryBool(String name) {
        return Boolean.parseBoolean(query(name));
    }

    /** Repeated query values (tag_ids[]=1&tag_ids[]=3), or null when none was sent. */
    List<Integer> queryInts(String name) {
        List<String> values = url.queryParameterValues(name);
        if (values.isEmpty()) return null;
        List<Integer> result = new ArrayList<>();
        for (String v : values) if (v != null && !v.isEmpty()) result.add(Integer.parseInt(v));
        return result;
    }

    /** A form field (url-encoded or a multipart text part), or null. */
    String field(String name) {
        List<String> values = form.get(name);
        if (values != null && !values.isEmpty()) return values.get(0);
        Part part = parts.get(name);
        return part == null || part.fileName != null ? null : part.text();
    }

    int fieldInt(String name) {
        String value = field(name);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** Repeated form values (place_ids[]=1&place_ids[]=2), or null when none was sent. */
    List<Integer> fieldInts(String name) {
        List<String> values = form.get(name);
        if (values == null) return null;
        List<Integer> result = new ArrayList<>();
        for (String v : values) if (!v.isEmpty()) result.add(Integer.parseInt(v));
        return result;
    }

    /** The access token, from "Authorization: Bearer|Token <t>" (or token=<t>), X-Auth-Token, or ?access_token=. */
    String token() {
        String header = request.getHeader("Authorization");
        if (header == null) header = request.getHeader("X-Auth-Token");
        if (header == null) header = request.getHeader("Access-Token");
        if (header == null) header = query("access_token");
        if (header == null) return null;
        header = header.trim().replaceFirst("(?i)^(bearer|token)\\s+", "").replaceFirst("^token=\"?([^\"]*)\"?$", "$1");
        return header.isEmpty() ? null : header;
    }

    /** The signed-in user, or null. */
    JsonObject viewer() {
        String token = token();
        return token == null ? null : store.userForToken(token);
    }

    /** The signed-in user; a request without a valid token gets 401. */
    JsonObject me() {
        JsonObject user = viewer();
        if (user == null) throw new ApiError(401, "credential", "invalid", "You need to sign in first");
        return user;
    }
}

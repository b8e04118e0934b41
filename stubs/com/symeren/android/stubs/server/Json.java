/*
 * Part of the stand-in for the app's backend (see StandInServer): short JSON builders and readers over Gson.
 */
package com.symeren.android.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class Json {
    private Json() {
    }

    /** An object from key, value pairs; a null value is left out. */
    static JsonObject o(Object... keysAndValues) {
        JsonObject result = new JsonObject();
        for (int k = 0; k < keysAndValues.length; k += 2)
            if (keysAndValues[k + 1] != null) result.add((String) keysAndValues[k], el(keysAndValues[k + 1]));
        return result;
    }

    static JsonElement el(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof String) return new JsonPrimitive((String) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) array.add(el(item));
            return array;
        }
        throw new IllegalArgumentException("Not JSON: " + value);
    }

    private static JsonElement get(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e;
    }

    static boolean has(JsonObject o, String key) {
        return get(o, key) != null;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.getAsString();
    }

    static String s(JsonObject o, String key, String fallback) {
        String value = s(o, key);
        return value == null ? fallback : value;
    }

    static int i(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? 0 : e.getAsInt();
    }

    static long l(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? 0 : e.getAsLong();
    }

    static double d(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? 0 : e.getAsDouble();
    }

    static boolean b(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e != null && e.getAsBoolean();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? null : e.getAsJsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = get(o, key);
        return e == null ? new JsonArray() : e.getAsJsonArray();
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> result = new ArrayList<>();
        for (JsonElement e : arr(o, key)) result.add(e.getAsInt());
        return result;
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> result = new ArrayList<>();
        for (JsonElement e : arr(o, key)) result.add(e.getAsString());
        return result;
    }

    static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) array.add(item);
        return array;
    }
}

/*
 * Null-tolerant readers for Gson JsonObject. Each one treats a null receiver, an absent key and a
 * JSON null the same way, returning a default: null, "" or false. Otherwise the element is
 * converted with the matching as* accessor, which can throw if the element is of another kind.
 */
package com.symeren.android.util

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject

fun JsonObject?.getDouble(key: String): Double? {
    // The null check on this?.get(key) also covers a null receiver, so this is non-null in the
    // else branch.
    val value = if (this?.get(key) == null ||
        this.get(key) == JsonNull.INSTANCE
    ) {
        null
    } else {
        val value1 = this.get(key).asDouble
        value1
    }
    return value
}

/**
 * A missing value gives "" rather than null, so callers cannot tell it apart from an empty string.
 */
fun JsonObject?.getStringOrEmpty(key: String): String {
    val value1 = if (this?.get(key) == null ||
        this.get(key) == JsonNull.INSTANCE
    ) {
        ""
    } else {
        val value = this.get(key).asString
        value
    }
    return value1
}

fun JsonObject?.getStringOrNull(key: String): String? {
    val value1 = if (this?.get(key) == null ||
        this.get(key) == JsonNull.INSTANCE
    ) {
        null
    } else {
        val value = this.get(key).asString
        value
    }
    return value1
}

fun JsonObject?.getJsonObject(key: String): JsonObject? {
    val value1 = if (this?.get(key) == null ||
        this.get(key) == JsonNull.INSTANCE
    ) {
        null
    } else {
        // asJsonObject throws IllegalStateException when the element is not an object.
        val value = this.get(key).asJsonObject
        value
    }
    return value1
}

fun JsonObject?.getJsonArray(key: String): JsonArray? {
    val return_value = if (this?.get(key) == null ||
        this.get(key) == JsonNull.INSTANCE
    ) {
        null
    } else {
        val value = this.get(key).asJsonArray
        value
    }
    return return_value
}


fun JsonObject?.getInt(key: String): Int? {
    val value1 = if (this?.get(key) == null ||
        this.get(key) == JsonNull.INSTANCE
    ) {
        null
    } else {
        // A numeric value such as 2.7 is truncated to 2 by the number's intValue.
        val value = this.get(key).asInt
        value
    }
    return value1
}


fun JsonObject?.getLong(key: String): Long? {
    val value1 = if (this?.get(key) == null ||
        this.get(key) == JsonNull.INSTANCE
    ) {
        null
    } else {
        val value = this.get(key).asLong
        value
    }
    return value1
}

/**
 * A missing value and an explicit false both return false.
 */
fun JsonObject?.getBoolean(key: String): Boolean {
    val value1 = if (this?.get(key) == null ||
        this.get(key) == JsonNull.INSTANCE
    ) {
        false
    } else {
        val value = this.get(key).asBoolean
        value
    }
    return value1
}

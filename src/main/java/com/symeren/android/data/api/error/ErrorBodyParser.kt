/*
 * Reads a Retrofit error body into an ErrorObject that starts as EVERYTHING_ELSE with a DEFAULT
 * subtype and an empty message. Parsing runs once, from init. Each step takes only the first entry
 * of a JSON object and returns early on any mismatch, which keeps the defaults.
 */
package com.symeren.android.data.api.error

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import retrofit2.Response

class ErrorBodyParser(response: Response<*>) {
    /**
     * Declared before the init block, so the object already exists when parse writes to it.
     */
    val errorObject = ErrorObject(ErrorHandler.ErrorType.EVERYTHING_ELSE,
            ErrorHandler.ErrorSubType.DEFAULT)

    init {
        parse(response)
    }

    // Expects an error body shaped like { "<type>": { "<subtype>": "<message>" } }
    private fun parse(response: Response<*>) {
        val jsonReader = JsonReader(response.errorBody()?.charStream())
        jsonReader.setLenient(true)
        val jsonTree = JsonParser().parse(jsonReader)

        if(!jsonTree.isJsonObject)
            return

        val topMapEntry = (jsonTree.asJsonObject.entrySet().firstOrNull() ?: return) as Map.Entry<String, JsonElement>

        val topKey = topMapEntry.key
        val topErrorType = ErrorHandler.ErrorType.values().find {
            it.name.equals(topKey, ignoreCase = true) }?:ErrorHandler.ErrorType.DEFAULT
        // Unknown keys stop here and keep EVERYTHING_ELSE, and so does a key literally named
        // default.
        if(topErrorType == ErrorHandler.ErrorType.DEFAULT) return

        val secondMapEntry = ((topMapEntry.value as JsonElement).takeIf { it.isJsonObject }?.asJsonObject?.entrySet()
                ?.firstOrNull() ?: return) as Map.Entry<String, JsonElement>

        // Set only after a nested object is found, so { "email": "x" } keeps EVERYTHING_ELSE.
        errorObject.errorType = topErrorType

        val secondKey = secondMapEntry.key
        errorObject.errorSubType = ErrorHandler.ErrorSubType.values()
                .find { it.name.equals(secondKey, ignoreCase = true) }
                ?:ErrorHandler.ErrorSubType.DEFAULT

        // For example, { "email": { "taken": "in use" } } gives EMAIL, TAKEN and "in use"; a value
        // that asString rejects falls back to its JSON text.
        val messageError = (secondMapEntry.value as JsonElement).let { element ->
            runCatching { element.asString }.getOrElse { element.toString() } }
        errorObject.message = messageError
    }
}

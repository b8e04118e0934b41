/*
 * Gson deserializer that reads a token response into a TokenHolder, taking the token from
 * access_token and loggedIn from client.is_personalized, with an empty token and false as
 * fallbacks.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.TokenHolder
import java.lang.reflect.Type

class AuthTokenParser : JsonDeserializer<TokenHolder> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TokenHolder = with(TokenHolder()) {
        val rootObj = json.asJsonObject
        token = rootObj?.get("access_token")?.asString ?: ""
        loggedIn = rootObj["client"].asJsonObject?.get("is_personalized")?.asBoolean ?: false
        // Returns the same holder that the with block filled.
        this
    }
}

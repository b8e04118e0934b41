/*
 * Builds a HighlightedText from an object with an optional "text" and an optional "highlights"
 * array. Each highlight that has a phrase becomes a RewardHighlight, appended in order, with its
 * icon and position resolved to enum constants where they match.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.HighlightedText
import com.symeren.android.model.notifications.notifications.IconPosition
import com.symeren.android.model.notifications.notifications.IconResource
import com.symeren.android.model.notifications.notifications.RewardHighlight
import com.symeren.android.util.getJsonArray
import com.symeren.android.util.getStringOrEmpty
import com.symeren.android.util.getStringOrNull
import java.lang.reflect.Type

internal class NotificationParser : JsonDeserializer<HighlightedText> {

  override fun deserialize(
    json: JsonElement,
    type: Type?,
    context: JsonDeserializationContext?
  ): HighlightedText {

    val phrase = HighlightedText()

    val jsonObject = json.asJsonObject

    phrase.text = jsonObject.getStringOrNull("text")

    // Without a highlights array, only the text is set and rewardHighlights is left as the new
    // object created it.
    jsonObject.getJsonArray("highlights")?.map { it.asJsonObject }?.let { highlights ->
      for (it in highlights) {

        val highlight = RewardHighlight()

        // A highlight without a phrase is skipped. Its icon and position are optional.
        highlight.phrase = it.getStringOrNull("phrase") ?: continue

        // The value is read before the lambda because, inside firstOrNull, "it" is the enum
        // constant and hides the loop variable.
        val iconVal = it.getStringOrEmpty("icon")
        // Both enums are matched by constant name ignoring case. A value that names no constant
        // stores null instead of failing the whole text.
        highlight.icon = IconResource.values().firstOrNull { it.name.equals(iconVal, true) }

        val iconPos = it.getStringOrEmpty("position")
        highlight.position = IconPosition.values().firstOrNull { it.name.equals(iconPos, true) }

        phrase.rewardHighlights.add(highlight)

      }
    }

    return phrase
  }

}

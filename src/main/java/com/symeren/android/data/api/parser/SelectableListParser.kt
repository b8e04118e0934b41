/*
 * Converts a bare JSON array of selectable tags into a TagList, with one Tag per element in array
 * order.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.TagList
import com.symeren.android.model.base2.Tag
import com.symeren.android.util.getBoolean
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class SelectableListParser : JsonDeserializer<TagList> {
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TagList {
        val tags = TagList()
        json.asJsonArray.forEach { it ->
            val element = it.asJsonObject
            val tag = Tag()
            // Unlike the page parsers, this parser skips no element. A missing id becomes 0, so
            // several tags without an id can share tag id 0, and duplicates are kept.
            tag.tagId = element.getInt("id") ?: 0
            tag.name = element.getStringOrEmpty("name")
            tag.isSelected = element.getBoolean("is_selected")
            tags.tags.add(tag)
        }
        return tags
    }
}

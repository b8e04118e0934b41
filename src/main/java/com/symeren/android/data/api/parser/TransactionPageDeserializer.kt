/*
 * Converts a paged JSON object into a BonusDetailPage of DatedEntry items plus an OffsetPagination
 * built from pagination.max_offset. Item fields never skip or fail: missing numbers become 0 and
 * title goes through getStringOrEmpty, so every element of items yields one entry, in order.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.BonusDetailPage
import com.symeren.android.model.pagination.OffsetPagination
import com.symeren.android.model.wallet.record.DatedEntry
import com.symeren.android.util.getInt
import com.symeren.android.util.getLong
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class TransactionPageDeserializer : JsonDeserializer<BonusDetailPage> {
  override fun deserialize(
      json: JsonElement,
      typeOfT: Type?,
      context: JsonDeserializationContext?
  ): BonusDetailPage {
    val bonusDetailPage = BonusDetailPage()
    val o = json.asJsonObject
    val items = o["items"].asJsonArray

    for (element in items) {
      val item = element.asJsonObject
      val bonusDetail = DatedEntry()
      bonusDetail.id = item.getInt("amount") ?: 0
      bonusDetail.title = item.getStringOrEmpty("title")
      bonusDetail.timestamp = item.getLong("created_at") ?: 0
      bonusDetailPage.listOfBonusDetails.add(bonusDetail)
    }

    val meta = o["pagination"].asJsonObject
    // A missing pagination block or max_offset throws and fails the whole page, even though the
    // items were already read.
    bonusDetailPage.offsetPagination = OffsetPagination(meta["max_offset"].asInt)

    return bonusDetailPage
  }
}

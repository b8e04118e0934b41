/*
 * Builds a BonusList from a top-level JSON array, turning each object into a WalletRecord. When a
 * nested place object is present it becomes a Business attached as the record's source. Missing
 * numbers default to 0 instead of failing, so one bad field never aborts the list.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.BonusList
import com.symeren.android.model.place.Business
import com.symeren.android.model.wallet.record.WalletRecord
import com.symeren.android.util.getDouble
import com.symeren.android.util.getInt
import com.symeren.android.util.getJsonObject
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class CouponListDeserializer : JsonDeserializer<BonusList> {
  override fun deserialize(
      json: JsonElement,
      typeOfT: Type?,
      context: JsonDeserializationContext?
  ): BonusList {
    val bonusList = BonusList()
    val jsonArray = json.asJsonArray
    for (element in jsonArray) {
      val bonusItem = element.asJsonObject
      val bonus = WalletRecord()
      // Unlike the single-code parser, a missing id, bonuses or discount becomes 0 here rather
      // than throwing.
      bonus.id = bonusItem.getInt("id") ?: 0
      bonus.count = bonusItem.getInt("bonuses") ?: 0
      bonus.limit = bonusItem.getInt("discount") ?: 0
      bonus.hash = bonusItem.getStringOrEmpty("code")
      val placeJson = bonusItem.getJsonObject("place")
      // With no place object the coupon is still added, and its source stays as WalletRecord()
      // left it.
      if (placeJson != null) {
        val place = Business()
        // A place without an id drops the whole coupon.
        place.businessId = placeJson.getInt("id") ?: continue
        place.name = placeJson.getStringOrEmpty("name")
        place.address = placeJson.getStringOrEmpty("address")
        place.logoUrl = placeJson.getStringOrEmpty("logo_url")
        place.rating = placeJson.getDouble("rating") ?: 0.0
        bonus.source = place
      }
      bonusList.listOfBonuses.add(bonus)
    }
    return bonusList
  }
}

/*
 * Turns a single JSON object into a BonusHolder that wraps one WalletRecord, with the place name
 * carried on a new Business set as the record's source. A missing bonuses or discount value throws
 * and ends the whole parse, while code and place_name are read through getStringOrEmpty.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.BonusHolder
import com.symeren.android.model.place.Business
import com.symeren.android.model.wallet.record.WalletRecord
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class BonusCodeDeserializer : JsonDeserializer<BonusHolder> {
  override fun deserialize(
      json: JsonElement,
      typeOfT: Type?,
      context: JsonDeserializationContext?
  ): BonusHolder {
    val bonusHolder = BonusHolder()
    val m = json.asJsonObject
    val walletRecord = WalletRecord()
    // error throws IllegalStateException, so the holder is never returned without both numbers.
    walletRecord.count = m.getInt("bonuses") ?: error("No bonuses")
    walletRecord.limit = m.getInt("discount") ?: error("No discount")
    walletRecord.hash = m.getStringOrEmpty("code")
    val place = Business()
    place.name = m.getStringOrEmpty("place_name")
    walletRecord.source = place
    bonusHolder.bonus = walletRecord
    return bonusHolder
  }
}

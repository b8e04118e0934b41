/*
 * Reads a JSON array of user objects into a UserList of User entries, keeping array order. Only id
 * is required: an element without it is skipped by continue before the add. The name fields go
 * through getStringOrEmpty.
 */
package com.symeren.android.data.api.parser

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.symeren.android.data.api.response.UserList
import com.symeren.android.model.user.User
import com.symeren.android.util.getInt
import com.symeren.android.util.getStringOrEmpty
import java.lang.reflect.Type

class UserListDeserializer : JsonDeserializer<UserList> {
  override fun deserialize(
      json: JsonElement,
      typeOfT: Type?,
      context: JsonDeserializationContext?
  ): UserList {
    val userList = UserList()
    // A response that is not an array throws from asJsonArray.
    val jsonArray = json.asJsonArray
    for (element in jsonArray) {
      val userJson = element.asJsonObject
      val user = User()

      user.userId = userJson.getInt("id") ?: continue
      user.name = userJson.getStringOrEmpty("full_name")
      user.userName = userJson.getStringOrEmpty("user_name")
      user.avatarUrl = userJson.getStringOrEmpty("avatar_url")

      userList.listOfUsers.add(user)
    }
    return userList
  }
}

/*
 * Builds the Gson instances used by the different APIs. Only the main API instance registers a
 * custom deserializer, for SyncedContact; the chat API and simple instances use default Gson
 * settings.
 */
package com.jalnovex.commonappcomponents.main_classes.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jalnovex.commonappcomponents.main_classes.api.deserializers.SyncedContactsDeserializer
import com.jalnovex.commonappcomponents.main_classes.model.SyncedContact

object GsonFactory {

  fun createSimpleGson() = Gson()

  fun createChatApiGson() =
      GsonBuilder()
          .create()

  fun createMainApiGson() =
      GsonBuilder().registerTypeAdapter(SyncedContact::class.java, SyncedContactsDeserializer()).create()

}

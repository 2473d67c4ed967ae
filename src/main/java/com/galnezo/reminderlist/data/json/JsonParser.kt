package com.galnezo.reminderlist.data.json

import com.google.gson.Gson
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/** The app's shared JSON parsers: Moshi for the server and backup models, Gson where a caller uses it. */
object JsonParser {

    /**
     * Generated `*JsonAdapter` classes are found first; the reflective Kotlin factory is added last
     * for the models that have none.
     */
    @JvmStatic
    val moshi: Moshi by lazy { Moshi.Builder().add(KotlinJsonAdapterFactory()).build() }

    @JvmStatic
    val gson: Gson by lazy { Gson() }
}

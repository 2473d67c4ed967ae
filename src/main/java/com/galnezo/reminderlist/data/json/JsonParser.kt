package com.galnezo.reminderlist.data.json

import com.google.gson.Gson
import com.squareup.moshi.Moshi

/** The app's shared JSON parsers: Moshi for the server and backup models, Gson where a caller uses it. */
object JsonParser {

    @JvmStatic
    val moshi: Moshi by lazy { Moshi.Builder().build() }

    @JvmStatic
    val gson: Gson by lazy { Gson() }
}

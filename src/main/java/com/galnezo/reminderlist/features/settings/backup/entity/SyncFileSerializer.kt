/*
 * Turns a SyncFile into a JSON string using the shared Moshi instance.
 */
package com.galnezo.reminderlist.features.settings.backup.entity

import com.galnezo.reminderlist.data.json.JsonParser

fun SyncFile.toJson(): String = JsonParser.moshi.adapter(SyncFile::class.java).toJson(this)

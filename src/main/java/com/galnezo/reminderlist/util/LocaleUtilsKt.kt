/*
 * Reads the app's locale from resources, falling back to the JVM default when the list is empty,
 * reads the device system locale, and parses underscore-separated tags.
 */
package com.galnezo.reminderlist.util

import android.content.Context
import android.content.res.Resources
import android.os.Build
import androidx.core.os.ConfigurationCompat
import java.util.Locale

fun Context.getLocale(): Locale =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales.let {
            if (it.isEmpty) Locale.getDefault() else it[0]
        }
    } else {
        resources.configuration.locale
    }

fun Context.getSystemLocale(): Locale =
    ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0]!!

@Suppress("DEPRECATION")
fun String.toLocale(): Locale {
    // "en_US" gives language en and country US. Without "_", the country is empty, and any parts
    // after the second are ignored.
    val split = split("_")
    val lang = split[0]
    val country = split.getOrNull(1) ?: ""
    return Locale(lang, country)
}

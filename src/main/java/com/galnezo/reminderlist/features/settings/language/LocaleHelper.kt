/*
 * Switches a Context to either the saved "user_language" locale or the system one. Both wrap
 * functions fall back to getSystemLocale when the key is empty and call applyLocale with inPlace
 * false. applyLocale skips the update when nothing would change, and updateConfiguration either
 * builds a new context or updates the resources in place.
 */
package com.galnezo.reminderlist.features.settings.language

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import app.theme.emptyAsNull
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.getLocale
import com.galnezo.reminderlist.util.getSystemLocale
import com.galnezo.reminderlist.util.toLocale
import java.util.Locale

object LocaleHelper {

    fun Context.wrapWithSavedLanguage(): Context {
        return wrapWithLanguage(SettingsPreferences.settings)
    }

    fun Context.wrapWithPreferredLanguage(): Context {
        // Reads the preference through a SettingsPreferences built from this context instead of
        // the shared settings instance.
        return wrapWithLanguage(SettingsPreferences(this))
    }

    private fun Context.wrapWithLanguage(prefs: SettingsPreferences): Context {
        val language = prefs.getString("user_language", "").emptyAsNull()
        val localeToSwitchTo = language?.toLocale() ?: getSystemLocale()
        return applyLocale(localeToSwitchTo, false)
    }

    private fun updateConfiguration(
        context: Context,
        locale: Locale,
        toPrefs: Boolean
    ): Context {
        val res = context.resources
        val configuration = Configuration(res.configuration)
        // From API 24 the locale goes into a LocaleList that also becomes the process default, and
        // older versions set the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
        } else {
            configuration.locale = locale
        }

        return if (!toPrefs) {
            context.createConfigurationContext(configuration)
        } else {
            // In-place mode changes this context's resources and returns the same context.
            res.updateConfiguration(configuration, res.displayMetrics)
            context
        }
    }

    fun Context.applyLocale(locale: Locale, inPlace: Boolean): Context {
        val systemLocale = this.getSystemLocale()
        val currentLocale = this.getLocale()

        // a locale without a country takes the system's country
        val localeToSwitchTo = if (locale.country.isNullOrEmpty()) {
            // For example, "de" on a system set to en_US becomes de_US.
            Locale(locale.language, systemLocale.country)
        } else {
            locale
        }

        val updatedContext = when (localeToSwitchTo) {
            (systemLocale) -> {
                // With the system at en_US and the current locale at fr_FR, a request for "en"
                // resolves to en_US and switches back here, while an en_US context is returned
                // unchanged.
                if (currentLocale != systemLocale) {
                    updateConfiguration(this, systemLocale, inPlace)
                } else {
                    this
                }
            }

            currentLocale -> {
                this
            }

            else -> {
                updateConfiguration(this, localeToSwitchTo, inPlace)
            }
        }
        return updatedContext
    }
}

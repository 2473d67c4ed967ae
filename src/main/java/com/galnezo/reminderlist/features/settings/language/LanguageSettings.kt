/*
 * Shows a language picker and saves the choice under "user_language". Each option's id is the
 * hashCode of a language code, and id 0 marks the system-language entry, which is placed first.
 * The chosen option is mapped back to a Language, persisted, and handed to the caller as a Locale,
 * or as null for the system language.
 */
package com.galnezo.reminderlist.features.settings.language

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.insert
import com.galnezo.reminderlist.util.toLocale
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet.Option
import app.theme.emptyAsNull
import java.util.Locale

object LanguageSettings {

    fun showLanguagePicker(context: Context, onSelected: (Locale?) -> Unit) {
        // A missing or empty saved value becomes null, and null.hashCode() is 0 in Kotlin, so the
        // system option is then preselected.
        val savedLanguage = (
            SettingsPreferences.settings.getString("user_language", "")
        ).emptyAsNull()

        val options = Language.values()
            .sortedWith(LanguageComparator())
            .map { language ->
                Option(language.languageCode.hashCode(), "${language.displayName} (${language.nativeName})")
            }
            .insert(Option(0, context.getString(R.string.system_language_option), drawable = R.drawable.ic_cellphone_black_24dp), 0)

        OptionsBottomSheet.showBottomSheet(
            context,
            context.getString(R.string.generic_select_language),
            options,
            savedLanguage.hashCode()
        ) { option ->
            onSelected(option.findLocale())
        }
    }


    private fun Option.findLocale(): Locale? {
        val prefs = SettingsPreferences.settings
        if (id == 0) {
            prefs.removeKey("user_language")
            return null
        }
        // When no language matches the id, nothing is saved and null is returned, which is the
        // same result as choosing the system language.
        return Language.values()
            .find { it.languageCode.hashCode() == id }
            ?.let {
                prefs.putString("user_language", it.languageCode)
                it.languageCode.toLocale()
            }
    }

    private class LanguageComparator : Comparator<Language> {
        override fun compare(o1: Language, o2: Language): Int {
            return o1.languageCode.compareTo(o2.languageCode)
        }
    }
}

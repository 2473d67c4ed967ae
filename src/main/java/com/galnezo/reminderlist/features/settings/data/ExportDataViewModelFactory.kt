/*
 * Builds ExportDataViewModel for ViewModelProvider, wiring in the shared note repository, a CSV
 * file writer on the app instance, the settings preferences, and the app's dependencies as the
 * notice listener. The requested class is not checked, and the result is cast unchecked.
 */
package com.galnezo.reminderlist.features.settings.data

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.csv.CsvFileWriter
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences

class ExportDataViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ExportDataViewModel(
            DbNoteRepository.getInstance(),
            CsvFileWriter(ReflogApp.requireInstance()),
            SettingsPreferences.settings,
            ReflogApp.requireInstance().dependencies
        ) as T
    }
}

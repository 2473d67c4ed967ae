/*
 * Builds a new ThemesViewModel for any requested class; the unchecked cast works only when
 * ThemesViewModel itself is requested.
 */
package com.galnezo.reminderlist.features.settings.themes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ThemesViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ThemesViewModel() as T
    }
}

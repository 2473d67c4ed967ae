/*
 * Factory that returns a new UserPageViewModel on every call.
 */
package com.galnezo.reminderlist.features.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
class UserPageViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked, so any requested class receives a UserPageViewModel.
        return UserPageViewModel() as T
    }
}

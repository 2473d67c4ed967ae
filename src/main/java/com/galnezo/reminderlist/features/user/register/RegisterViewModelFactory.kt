/*
 * Gives the ViewModelProvider a UserRegisterViewModel built on the shared UserStore instance.
 */
package com.galnezo.reminderlist.features.user.register

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.features.user.UserStore

/**
 * Creates [UserRegisterViewModel] instances with their user dependency.
 */
class RegisterViewModelFactory : ViewModelProvider.Factory {
    /**
     * modelClass is never read, so callers must ask for UserRegisterViewModel. The unchecked cast
     * relies on that.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val userStore = UserStore.getInstance()
        return UserRegisterViewModel(userStore) as T
    }
}

/*
 * Ignores modelClass and always returns a new, argument-free ResetPasswordViewModel cast to T.
 */
package com.galnezo.reminderlist.features.user.password.reset

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ResetPasswordViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ResetPasswordViewModel() as T
    }
}

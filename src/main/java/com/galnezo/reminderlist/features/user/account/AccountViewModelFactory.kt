/*
 * Builds AccountViewModel for the lifecycle library, whatever model class is requested.
 */
package com.galnezo.reminderlist.features.user.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AccountViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AccountViewModel() as T
}

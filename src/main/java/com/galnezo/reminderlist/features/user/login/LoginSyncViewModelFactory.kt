/*
 * Builds a LoginSyncViewModel whatever class is requested, cast unchecked to that type.
 */
package com.galnezo.reminderlist.features.user.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LoginSyncViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginSyncViewModel() as T
}

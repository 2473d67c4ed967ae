/*
 * Builds a VerifyPinViewModel whatever class is requested, casting it unchecked to the requested
 * type T.
 */
package com.galnezo.reminderlist.features.user.password.verify

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VerifyPinViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return VerifyPinViewModel() as T
    }
}

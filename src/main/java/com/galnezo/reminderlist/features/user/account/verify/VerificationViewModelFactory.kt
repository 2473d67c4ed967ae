/*
 * Builds a VerificationViewModel for every requested class, casting it to T unchecked.
 */
package com.galnezo.reminderlist.features.user.account.verify

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VerificationViewModelFactory : ViewModelProvider.Factory {
  override fun <T : ViewModel> create(modelClass: Class<T>): T =
          VerificationViewModel() as T
}

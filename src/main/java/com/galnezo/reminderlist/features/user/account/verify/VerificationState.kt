/*
 * Screen state: setup flag, pending account action, token (null until fetched), fetch progress and
 * a retry count.
 */
package com.galnezo.reminderlist.features.user.account.verify

import com.galnezo.reminderlist.features.user.account.AccountAction

data class VerificationState(
    val initialized: Boolean = false,
    val action: AccountAction = AccountAction.UNKNOWN,
    val token: String? = null,
    val fetchTokenInProgress: Boolean = false,
    val generateRetryCount: Int = 0
)

package com.galnezo.reminderlist.core.networking.sync2

/**
 * Constant log text saying sync is skipped because no user is logged in.
 */
internal object NotLoggedInMessage : () -> String {
    override fun invoke(): String = "user not logged in. No sync."
}

package com.galnezo.reminderlist.features.user

/**
 * The account row of the workspace and settings lists: shown as the sync prompt while no user is
 * signed in.
 */
enum class SyncStatus {
    SIGNED_OUT
}

package com.galnezo.reminderlist.features.settings.backup.platform

/**
 * Why a backup step failed.
 */
enum class BackupErrorType {
    /** No Google account is signed in. */
    LOGIN,
    /** The user syncs with a Taskito account, so nothing is uploaded to Google Drive. */
    TASKITO_LOGIN,
    NETWORK_ERROR,
    /** The Drive file id stored for an item no longer exists. */
    FILE_ID_INVALID,
    /** Drive refused the call (4xx). */
    AUTH_ERROR,
    CALL_ERROR,
    /** A downloaded file could not be read. */
    JSON_ERROR;

    /**
     * A terminal error fails every later call too (no account, no network, no access), so the
     * backup stops at once instead of going on with the next item.
     */
    fun isTerminal(): Boolean = this == LOGIN || this == NETWORK_ERROR || this == AUTH_ERROR
}

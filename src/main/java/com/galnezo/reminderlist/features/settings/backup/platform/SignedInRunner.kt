package com.galnezo.reminderlist.features.settings.backup.platform

/**
 * Runs a Drive call only while a Google account is signed in; otherwise the call fails with
 * [BackupErrorType.LOGIN] without reaching Drive.
 */
internal object SignedInRunner {

    suspend fun runSignedIn(auth: GoogleDriveAuth, call: suspend () -> SyncResult): SyncResult {
        if (auth.getSignedInAccount() == null) {
            return SyncResult(error = BackupErrorType.LOGIN)
        }
        return call()
    }
}

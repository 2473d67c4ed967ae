/*
 * Five states that calendar sync can report, as plain constants.
 */
package com.galnezo.reminderlist.features.calendar.sync;

public enum SyncState {
    NONE,
    FREE_TRIAL_EXPIRED,
    MISSING_PERMISSION,
    SYNC_STOPPED,
    SYNC_STARTED,
}

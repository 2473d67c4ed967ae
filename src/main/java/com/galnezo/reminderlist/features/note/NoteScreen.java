/*
 * Seven screen names for notes as plain constants, including OTHER.
 */
package com.galnezo.reminderlist.features.note;

public enum NoteScreen {
    NOTE_DETAILS,
    TIMELINE,
    BOARD_PAGE,
    SEARCH,
    UNPLANNED_TASKS,
    NETWORK_SYNC,
    OTHER,
}

/*
 * Named bulk actions for the board, five constants with no attached data.
 */
package com.galnezo.reminderlist.features.board.action;

public enum BoardBulkAction {
    DELETE,
    ARCHIVE,
    UNARCHIVE,
    MOVE_ALL,
    SELECT_MULTIPLE,
}

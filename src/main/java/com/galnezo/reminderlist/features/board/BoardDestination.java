/*
 * Two places board navigation can target: the board page or a note's details.
 */
package com.galnezo.reminderlist.features.board;

public enum BoardDestination {
    BOARD_PAGE,
    NOTE_DETAILS,
}

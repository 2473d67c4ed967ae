/*
 * Marker with one shared INSTANCE; the private constructor allows no other instance.
 */
package com.galnezo.reminderlist.features.board.action;

public final class BoardAllFilter {
    public static final BoardAllFilter INSTANCE = new BoardAllFilter();

    private BoardAllFilter() {}
}

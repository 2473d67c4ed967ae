/*
 * Marker with one shared INSTANCE; the private constructor allows no other instance.
 */
package com.galnezo.reminderlist.features.board.action;

public final class BoardNoneFilter {
    public static final BoardNoneFilter INSTANCE = new BoardNoneFilter();

    private BoardNoneFilter() {}
}

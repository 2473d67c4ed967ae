/*
 * Singleton that builds the unfinished-tasks screen; each createFragment call returns a new
 * UnfinishedTasksScreen.
 */
package com.galnezo.reminderlist.features.note.daterange;

import app.router.Screen;
import com.galnezo.reminderlist.features.note.unplanned.UnfinishedTasksScreen;

public final class UnplannedFragmentFactory {
    public static final UnplannedFragmentFactory instance = new UnplannedFragmentFactory();

    /**
     * The private constructor keeps instance as the only object.
     */
    private UnplannedFragmentFactory() {}

    public final Screen<?> createFragment() {
        return new UnfinishedTasksScreen();
    }
}

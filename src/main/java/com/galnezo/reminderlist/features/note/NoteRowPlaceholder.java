/*
 * Singleton marker for a placeholder row, a TransientEvent reached only through its shared
 * INSTANCE.
 */
package com.galnezo.reminderlist.features.note;

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent;

public final class NoteRowPlaceholder implements TransientEvent {
    public static final NoteRowPlaceholder INSTANCE = new NoteRowPlaceholder();

    private NoteRowPlaceholder() {}
}

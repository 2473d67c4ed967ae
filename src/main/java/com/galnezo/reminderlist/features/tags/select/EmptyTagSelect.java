/*
 * A TransientEvent with no fields and one shared INSTANCE. The private constructor prevents any
 * other instance, so identity comparison is enough to recognise it.
 */
package com.galnezo.reminderlist.features.tags.select;

import com.galnezo.reminderlist.core.TransientEvents.TransientEvent;

public final class EmptyTagSelect implements TransientEvent {
    public static final EmptyTagSelect INSTANCE = new EmptyTagSelect();

    private EmptyTagSelect() {
    }
}

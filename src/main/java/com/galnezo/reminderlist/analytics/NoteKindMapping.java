/*
 * Three lookup tables, sized to NoteKind.values() and filled once when the class loads, map a
 * NoteKind ordinal to a case number: TASK and LOG get 1 or 2, and any other ordinal stays 0.
 */
package com.galnezo.reminderlist.analytics;

import com.galnezo.reminderlist.features.note.NoteKind;

public final class NoteKindMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[NoteKind.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        $EnumSwitchMapping$0[NoteKind.TASK.ordinal()] = 1;
        $EnumSwitchMapping$0[NoteKind.LOG.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[NoteKind.values().length];
        $EnumSwitchMapping$1[NoteKind.TASK.ordinal()] = 1;
        $EnumSwitchMapping$1[NoteKind.LOG.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[NoteKind.values().length];
        // The third table reverses the first two, giving LOG 1 and TASK 2.
        $EnumSwitchMapping$2[NoteKind.LOG.ordinal()] = 1;
        $EnumSwitchMapping$2[NoteKind.TASK.ordinal()] = 2;
    }
}

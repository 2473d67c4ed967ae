/*
 * Builds small integer lists of 0s and 1s, one entry per weekday according to the method comments.
 * Each builder creates a fresh list on every call, so callers may change the result without
 * affecting later calls. shiftedZeros starts from the all-zeros list and delegates the single
 * change to replaceAt.
 */
package com.galnezo.reminderlist.features.reminders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

public final class ReminderPatterns {
    public static final ReminderPatterns INSTANCE = new ReminderPatterns();

    private ReminderPatterns() {
    }

    /** Seven zeros, one per day of the week. */
    public final List<Integer> zeros() {
        // IntRange(0, 6) is inclusive at both ends, so the loop runs seven times. Each index is
        // read only to advance the iterator and is then discarded.
        Iterable<Integer> range = new IntRange(0, 6);
        // IntRange is not a Collection, so collectionSizeOrDefault falls back to the default
        // capacity of 10.
        ArrayList<Integer> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator<Integer> it = range.iterator();
        while (it.hasNext()) {
            ((IntIterator) it).nextInt();
            destination.add(Integer.valueOf(0));
        }
        return destination;
    }

    /** Seven ones, one per day of the week. */
    public final List<Integer> ones() {
        Iterable<Integer> range = new IntRange(0, 6);
        ArrayList<Integer> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator<Integer> it = range.iterator();
        while (it.hasNext()) {
            ((IntIterator) it).nextInt();
            destination.add(Integer.valueOf(1));
        }
        return destination;
    }

    public final List<Integer> shiftedZeros(int index) {
        // Hands a fresh seven-zero list to replaceAt together with index and the value 1.
        return com.galnezo.reminderlist.util.ListUtilsKtKt.replaceAt(zeros(), index, 1);
    }

    /** Five ones followed by two zeros. */
    public final List<Integer> onesWithPadding() {
        Integer zero = 0;
        // Inclusive range 0..4 yields five iterations and therefore five ones.
        Iterable<Integer> range = new IntRange(0, 4);
        Collection<Integer> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator<Integer> it = range.iterator();
        while (it.hasNext()) {
            ((IntIterator) it).nextInt();
            destination.add(Integer.valueOf(1));
        }
        // plus returns a new list with the two zeros appended, giving [1, 1, 1, 1, 1, 0, 0].
        return CollectionsKt.plus(destination, new Integer[]{zero, zero});
    }
}

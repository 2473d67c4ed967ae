/*
 * Returns its argument unchanged, so a value of any type passes straight through.
 */
package com.galnezo.reminderlist.util;

public final class ExhaustiveSink {

    public static final <T> T consume(T value) {
        return value;
    }
}

package com.galnezo.reminderlist.util;

import java.util.UUID;

public final class IdGenerator {
    /**
     * Creates a random UUID string.
     */
    public static final String generate() {
        // Random UUID in hyphenated 36-character form, with a new value on each call.
        return UUID.randomUUID().toString();
    }
}

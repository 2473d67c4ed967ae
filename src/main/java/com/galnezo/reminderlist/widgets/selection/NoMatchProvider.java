package com.galnezo.reminderlist.widgets.selection;

import f.o.e.s;

public final class NoMatchProvider {
    /**
     * A single shared instance whose methods always return the same constants.
     */
    private static final s.a<String> noMatch = new s.a<String>() {
        @Override
        public int a() {
            return -2;
        }

        @Override
        public String b() {
            return "no-match-no-match";
        }
    };

    public static final s.a<String> getNoMatch() {
        return noMatch;
    }
}

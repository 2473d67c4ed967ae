/*
 * Supplies one shared ItemDetails placeholder, with a negative position and a fixed string key,
 * for selection lookups that hit no item.
 */
package com.galnezo.reminderlist.widgets.selection;

import androidx.recyclerview.selection.ItemDetailsLookup;

public final class NoMatchProvider {
    private static final ItemDetailsLookup.ItemDetails<String> noMatch = new ItemDetailsLookup.ItemDetails<String>() {
        @Override
        public int getPosition() {
            // -2 is below any adapter position, since those start at 0.
            return -2;
        }

        @Override
        public String getSelectionKey() {
            return "no-match-no-match";
        }
    };

    public static final ItemDetailsLookup.ItemDetails<String> getNoMatch() {
        return noMatch;
    }
}

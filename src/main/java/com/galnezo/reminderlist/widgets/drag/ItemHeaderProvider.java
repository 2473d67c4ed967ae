package com.galnezo.reminderlist.widgets.drag;

import androidx.recyclerview.selection.ItemDetailsLookup;

/**
 * Returns item details keyed by String, the same type NoMatchProvider supplies.
 */
public interface ItemHeaderProvider {
    ItemDetailsLookup.ItemDetails<String> getHeaderId();
}

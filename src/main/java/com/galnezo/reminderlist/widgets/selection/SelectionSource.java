/*
 * Exposes a list's selection wiring: registering a SelectionTracker as an observer, giving its
 * String key provider, and clearing the current selection.
 */
package com.galnezo.reminderlist.widgets.selection;

import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.SelectionTracker;

public interface SelectionSource {
    void addObserver(SelectionTracker<String> tracker);

    ItemKeyProvider<String> getSelection();

    void clearSelection();
}

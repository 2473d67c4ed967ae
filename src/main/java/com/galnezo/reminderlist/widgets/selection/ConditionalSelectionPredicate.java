package com.galnezo.reminderlist.widgets.selection;

import androidx.recyclerview.selection.SelectionTracker;

public abstract class ConditionalSelectionPredicate<T> extends SelectionTracker.SelectionPredicate<T> {
    /**
     * Starts false, so canSetStateAtPosition and canSetStateForKey reject every position and item
     * until setEnabled(true) is called. canSelectMultiple always returns true.
     */
    private boolean enabled;

    public abstract boolean canSelectItem(T item);

    public abstract boolean canSelectPosition(int position);

    @Override
    public boolean canSelectMultiple() {
        return true;
    }

    @Override
    public boolean canSetStateAtPosition(int position, boolean isActive) {
        return this.enabled && canSelectPosition(position);
    }

    @Override
    public boolean canSetStateForKey(T item, boolean isActive) {
        return this.enabled && canSelectItem(item);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

package com.galnezo.reminderlist.widgets.selection;

import f.o.e.j0;

public abstract class ConditionalSelectionPredicate<T> extends j0.c<T> {
    /**
     * Starts false, so b and c reject every position and item until setEnabled(true) is called. a
     * always returns true.
     */
    private boolean enabled;

    public abstract boolean canSelectItem(T item);

    public abstract boolean canSelectPosition(int position);

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean b(int position, boolean isActive) {
        return this.enabled && canSelectPosition(position);
    }

    @Override
    public boolean c(T item, boolean isActive) {
        return this.enabled && canSelectItem(item);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

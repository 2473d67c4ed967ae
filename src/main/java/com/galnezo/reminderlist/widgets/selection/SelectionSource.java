package com.galnezo.reminderlist.widgets.selection;

import f.o.e.j0;
import f.o.e.t;

/**
 * Selection keys are Strings for the observer, the current selection and clearing.
 */
public interface SelectionSource {
    void addObserver(j0<String> tracker);

    t<String> getSelection();

    void clearSelection();
}

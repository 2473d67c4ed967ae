package com.galnezo.reminderlist.widgets.drag;

import f.o.e.s;

/**
 * Returns an s.a keyed by String, the same type NoMatchProvider supplies.
 */
public interface ItemHeaderProvider {
    s.a<String> getHeaderId();
}

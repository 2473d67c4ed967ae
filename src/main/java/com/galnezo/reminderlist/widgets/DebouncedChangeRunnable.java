/*
 * When run, reads a DebouncedEditText's current text and onChanged callback at that moment and
 * passes the text to the callback.
 */
package com.galnezo.reminderlist.widgets;

import app.theme.ViewExtensionsKt;

final class DebouncedChangeRunnable implements Runnable {
    final DebouncedEditText editText;

    DebouncedChangeRunnable(DebouncedEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        this.editText.getOnChanged().invoke(ViewExtensionsKt.text(this.editText));
    }
}

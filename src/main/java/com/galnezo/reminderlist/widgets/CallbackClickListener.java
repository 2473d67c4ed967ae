package com.galnezo.reminderlist.widgets;

import android.view.View;

/**
 * Public counterpart that passes the clicked view to the callback and ignores the result.
 */
public final class CallbackClickListener implements View.OnClickListener {
    private final kotlin.g0.c.l callback;

    public CallbackClickListener(kotlin.g0.c.l callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        callback.invoke(v);
    }
}

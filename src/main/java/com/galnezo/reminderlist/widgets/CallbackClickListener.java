/*
 * Adapts a Kotlin one-argument function into an Android click listener. Each click passes the
 * clicked View to the callback, and the callback's return value is discarded.
 */
package com.galnezo.reminderlist.widgets;

import android.view.View;

public final class CallbackClickListener implements View.OnClickListener {
    private final kotlin.jvm.functions.Function1 callback;

    public CallbackClickListener(kotlin.jvm.functions.Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        callback.invoke(v);
    }
}

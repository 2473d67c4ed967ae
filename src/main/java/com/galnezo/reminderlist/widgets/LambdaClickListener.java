package com.galnezo.reminderlist.widgets;

import android.view.View;

/**
 * Passes the clicked view to the callback and ignores its result.
 */
final class LambdaClickListener implements View.OnClickListener {
    private final kotlin.g0.c.l callback;

    LambdaClickListener(kotlin.g0.c.l callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        callback.invoke(v);
    }
}

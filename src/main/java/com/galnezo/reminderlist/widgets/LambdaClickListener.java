/*
 * Package-private click listener that forwards each clicked View to a Kotlin one-argument function
 * and drops whatever the function returns.
 */
package com.galnezo.reminderlist.widgets;

import android.view.View;

final class LambdaClickListener implements View.OnClickListener {
    private final kotlin.jvm.functions.Function1 callback;

    LambdaClickListener(kotlin.jvm.functions.Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
        callback.invoke(v);
    }
}

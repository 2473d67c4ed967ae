/*
 * Adapts a Kotlin one-argument function into an Android click listener, invoking it with the
 * clicked view on each click.
 */
package com.galnezo.reminderlist.features.reminders.datefields;

import kotlin.jvm.functions.Function1;

final class OnClickDispatcher implements android.view.View.OnClickListener {
    private final Function1 action;

    OnClickDispatcher(Function1 action) {
        this.action = action;
    }

    @Override
    public final void onClick(android.view.View view) {
        action.invoke(view);
    }
}

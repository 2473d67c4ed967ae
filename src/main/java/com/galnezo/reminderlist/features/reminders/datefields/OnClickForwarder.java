/*
 * Android click listener wrapper: every click calls the stored Kotlin function with the view,
 * discarding the function's return value.
 */
package com.galnezo.reminderlist.features.reminders.datefields;

import kotlin.jvm.functions.Function1;

final class OnClickForwarder implements android.view.View.OnClickListener {
    private final Function1 action;

    OnClickForwarder(Function1 action) {
        this.action = action;
    }

    @Override
    public final void onClick(android.view.View view) {
        action.invoke(view);
    }
}

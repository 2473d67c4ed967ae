/*
 * Click listener that forwards the clicked view to a Kotlin one-argument function and ignores
 * whatever the function returns.
 */
package com.galnezo.reminderlist.features.reminders.datefields;

import kotlin.jvm.functions.Function1;

final class OnClickBridge implements android.view.View.OnClickListener {
    private final Function1 action;

    OnClickBridge(Function1 action) {
        this.action = action;
    }

    @Override
    public final void onClick(android.view.View view) {
        action.invoke(view);
    }
}

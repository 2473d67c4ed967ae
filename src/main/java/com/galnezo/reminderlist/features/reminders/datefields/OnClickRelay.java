/*
 * Bridges Android clicks to a stored Kotlin Function1, which is called with the clicked view each
 * time the listener fires.
 */
package com.galnezo.reminderlist.features.reminders.datefields;

import kotlin.jvm.functions.Function1;

final class OnClickRelay implements android.view.View.OnClickListener {
    private final Function1 action;

    OnClickRelay(Function1 action) {
        this.action = action;
    }

    @Override
    public final void onClick(android.view.View view) {
        action.invoke(view);
    }
}

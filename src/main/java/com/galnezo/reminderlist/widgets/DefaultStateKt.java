/*
 * Builds an EmptyPageState with nothing to show: two empty text values followed by 0 and null, as
 * a new instance on each call.
 */
package com.galnezo.reminderlist.widgets;

import app.theme.TextExtensionsKt;

public final class DefaultStateKt {
    public static final EmptyPageState defaultState() {
        return new EmptyPageState(
                TextExtensionsKt.fromCharSequence(""),
                TextExtensionsKt.fromCharSequence(""),
                0,
                null
        );
    }
}

/*
 * Builds one list that holds every feature line found across the AddOn constants, in a different
 * order, plus a future_addons_included line.
 */
package com.galnezo.reminderlist.features.purchases;

import app.theme.SnackbarMessage;
import app.theme.TextExtensionsKt;
import com.galnezo.reminderlist.R;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class AddOnFeatures {
    /**
     * A new list is built on each call. The entries are written out here by hand, so a feature
     * line added to an AddOn must also be added here to keep the two lists in step.
     */
    public static final List<SnackbarMessage> getFeatureList() {
        return CollectionsKt.listOf(
                TextExtensionsKt.fromResource(R.string.banner_reminders_intro_title),
                TextExtensionsKt.fromResource(R.string.notification_channel_task_reminders_name),
                TextExtensionsKt.fromResource(R.string.generic_projects),
                TextExtensionsKt.fromResource(R.string.repeating_tasks),
                TextExtensionsKt.fromResource(R.string.calendar_sync_screen_name),
                TextExtensionsKt.fromResource(R.string.generic_themes_title),
                TextExtensionsKt.fromResource(R.string.future_addons_included)
        );
    }
}

/*
 * Five add-on products, each linking a key and a title string to the product ids that grant it and
 * to the feature lines shown for it. Every constant lists its own key and the shared
 * addon_pack_all id in packIds. These keys match the ids that ProductCatalog returns. Feature
 * entries are SnackbarMessage values built from string resources by fromResource. AddOnDialog
 * points at these constants, and AddOnFeatures repeats all of their feature lines in one list.
 */
package com.galnezo.reminderlist.features.purchases;

import app.theme.SnackbarMessage;
import app.theme.TextExtensionsKt;
import com.galnezo.reminderlist.R;
import kotlin.collections.CollectionsKt;

import java.util.List;

/**
 * A purchasable product that unlocks a list of premium features.
 */
public enum AddOn {
    THEMES("themes", R.string.generic_themes_title,
            CollectionsKt.listOf("themes", "addon_pack_all"),
            CollectionsKt.listOf(TextExtensionsKt.fromResource(R.string.generic_themes_title))),

    /**
     * REMINDERS is the only add-on with two feature lines.
     */
    REMINDERS("reminders", R.string.generic_reminders_title,
            CollectionsKt.listOf("reminders", "addon_pack_all"),
            CollectionsKt.listOf(
                    TextExtensionsKt.fromResource(R.string.banner_reminders_intro_title),
                    TextExtensionsKt.fromResource(R.string.notification_channel_task_reminders_name)
            )),

    ORGANIZER("organizer", R.string.addon_organizer_title,
            CollectionsKt.listOf("organizer", "addon_pack_all"),
            CollectionsKt.listOf(TextExtensionsKt.fromResource(R.string.generic_projects))),

    CALENDAR("calendar", R.string.addon_calendar_title,
            CollectionsKt.listOf("calendar", "addon_pack_all"),
            CollectionsKt.listOf(TextExtensionsKt.fromResource(R.string.calendar_sync_screen_name))),

    REPEATING_TASKS("repeating_tasks", R.string.repeating_tasks,
            CollectionsKt.listOf("repeating_tasks", "addon_pack_all"),
            CollectionsKt.listOf(TextExtensionsKt.fromResource(R.string.repeating_tasks)));

    private final String key;
    private final int titleRes;
    /**
     * Product ids tied to this add-on, always in the order: the add-on's own key, then
     * addon_pack_all.
     */
    private final List<String> packIds;
    private final List<SnackbarMessage> features;

    AddOn(String key, int titleRes, List<String> packIds, List<? extends SnackbarMessage> features) {
        this.key = key;
        this.titleRes = titleRes;
        this.packIds = packIds;
        // This is an unchecked cast from a wildcard list. Reading its elements as SnackbarMessage
        // still holds, because the parameter's upper bound guarantees each element is one.
        this.features = (List<SnackbarMessage>) features;
    }

    /**
     * Returns the stored list itself, just as getPackIds does.
     */
    public final List<SnackbarMessage> getFeatures() {
        return features;
    }

    public final String getKey() {
        return key;
    }

    public final List<String> getPackIds() {
        return packIds;
    }

    public final int getTitleRes() {
        return titleRes;
    }
}

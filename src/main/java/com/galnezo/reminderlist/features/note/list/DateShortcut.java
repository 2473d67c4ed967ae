/*
 * Five date choices, each pairing a drawable id with a string id. Callers read the pair through
 * the two getters to draw one entry.
 */
package com.galnezo.reminderlist.features.note.list;

import com.galnezo.reminderlist.R;

/**
 * Quick date shortcuts, each with an icon and a title resource.
 */
enum DateShortcut {
    /**
     * values() returns constants in declaration order, so a list built from it shows TODAY first
     * and NO_DATE last.
     */
    TODAY(R.drawable.ic_today_black_24dp, R.string.generic_today),
    TOMORROW(R.drawable.ic_calendar_tomorrow_theme_24dp, R.string.generic_tomorrow),
    NEXT_WEEK(R.drawable.ic_calendar_arrow_right_theme_24dp, R.string.generic_next_week),
    CUSTOM(R.drawable.ic_calendar_settings_theme_24dp, R.string.generic_custom),
    NO_DATE(R.drawable.ic_calendar_remove_theme_24dp, R.string.generic_no_date);

    private final int iconRes;
    private final int titleRes;

    DateShortcut(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public final int getIconRes() {
        return iconRes;
    }

    public final int getTitleRes() {
        return titleRes;
    }
}

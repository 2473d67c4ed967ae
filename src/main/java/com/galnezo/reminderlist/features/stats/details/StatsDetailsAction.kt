package com.galnezo.reminderlist.features.stats.details

import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.settings.themes.ThemeColors
import org.threeten.bp.DayOfWeek

internal sealed class StatsDetailsAction : UiAction {

    /**
     * Sent when the screen shows: the week start and theme colours to build the charts with.
     */
    class ReloadAction(val firstDayOfWeek: DayOfWeek, val theme: ThemeColors) : StatsDetailsAction()

    /**
     * The user picked another range of days.
     */
    class SetRangeAction(val range: StatsRange) : StatsDetailsAction()
}

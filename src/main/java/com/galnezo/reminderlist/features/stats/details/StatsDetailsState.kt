/*
 * Immutable state for the stats details view model: a load-finished flag, the timeline chart, the
 * tag pie chart and the chosen range.
 */
package com.galnezo.reminderlist.features.stats.details

import com.galnezo.reminderlist.features.stats.charts.ChartData
import com.galnezo.reminderlist.features.stats.charts.PieChartModel

internal data class StatsDetailsState(
    val initialized: Boolean = false,
    val chart1: ChartData? = null,
    val tagsChart: PieChartModel? = null,
    val range: StatsRange? = null
)

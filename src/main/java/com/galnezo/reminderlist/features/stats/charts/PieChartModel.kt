/*
 * Bundles a pie chart's entries and colours with its title, subtitle and period messages, which
 * need a Context to resolve.
 */
package com.galnezo.reminderlist.features.stats.charts

import com.github.mikephil.charting.data.PieEntry
import app.theme.SnackbarMessage

data class PieChartModel(
    val entries: List<PieEntry>,
    val colors: List<Int>,
    private val xValues: List<String>,
    val title: SnackbarMessage,
    val subtitle: SnackbarMessage,
    val period: SnackbarMessage,
)

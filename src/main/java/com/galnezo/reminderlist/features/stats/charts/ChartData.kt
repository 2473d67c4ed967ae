package com.galnezo.reminderlist.features.stats.charts

import app.theme.SnackbarMessage
import com.galnezo.reminderlist.features.stats.details.ChartPeriod
import com.github.mikephil.charting.data.Entry

/**
 * One chart of the statistics screen: the bar entries ([entries], empty when there are too many
 * buckets to draw bars), the line over them ([combinedEntries]), an x label per bucket, the period
 * one bucket covers and the card's labels.
 */
data class ChartData(
    val entries: List<Entry>,
    val combinedEntries: List<Entry>,
    val xLabels: List<String>,
    val chartPeriod: ChartPeriod,
    val chartLabel: SnackbarMessage,
    val axisLabel: SnackbarMessage,
    val periodLabel: SnackbarMessage
)

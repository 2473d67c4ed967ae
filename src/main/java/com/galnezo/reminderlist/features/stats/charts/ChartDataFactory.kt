package com.galnezo.reminderlist.features.stats.charts

import android.content.Context
import app.theme.resolveColor
import com.galnezo.reminderlist.R
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry

/**
 * Builds the data sets of the statistics charts in the current theme's colours.
 */
object ChartDataFactory {

    fun barDataSet(context: Context, entries: List<BarEntry>): BarDataSet =
        BarDataSet(entries, "").apply { color = context.resolveColor(R.attr.colorSecondary) }

    fun lineDataSet(context: Context, entries: List<Entry>): LineDataSet =
        LineDataSet(entries, "").apply { color = context.resolveColor(R.attr.primaryTextColor) }

    /**
     * Each slice takes the colour at its index in [colors].
     */
    fun pieDataSet(context: Context, entries: List<PieEntry>, colors: List<Int>): PieDataSet =
        PieDataSet(entries, "").apply { this.colors = colors }
}

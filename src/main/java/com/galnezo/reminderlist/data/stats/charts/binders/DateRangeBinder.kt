package com.galnezo.reminderlist.data.stats.charts.binders

import android.view.View
import android.widget.TextView
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.ItemBinder
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.data.stats.charts.WeekData
import com.galnezo.reminderlist.util.DateFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The week card: the dates it spans, the chart's label with the week's total, a line per day, and
 * buttons that step to the previous or next week.
 */
internal object DateRangeBinder {

    /**
     * [onStep] is called with true for the next week and false for the previous one, and returns
     * the week to show.
     */
    fun create(onStep: suspend (Boolean) -> WeekData): ItemBinder =
        ItemBinderFactory.createBindOnly(R.layout.user_page_week_item_layout, WeekData::class) { view, items, position ->
            (view.getTag(R.id.week_range) as? Job)?.cancel()
            bind(view, items[position] as WeekData, onStep)
        }

    private fun bind(view: View, week: WeekData, onStep: suspend (Boolean) -> WeekData) {
        val formatter = DateFormatter.getInstance()
        view.findViewById<TextView>(R.id.week_range).text =
            "${formatter.formatMonthDay(week.start)} - ${formatter.formatMonthDay(week.end)}"
        view.findViewById<TextView>(R.id.week_total).text =
            "${week.label.toString(view.context)}: ${week.bars.sumOf { it.y.toInt() }}"
        view.findViewById<TextView>(R.id.week_days).text =
            week.labels.indices.joinToString("\n") { i -> "${week.labels[i]}  ${week.bars[i].y.toInt()}" }
        view.findViewById<View>(R.id.week_previous).setOnClickListener { step(view, onStep, false) }
        view.findViewById<View>(R.id.week_next).setOnClickListener { step(view, onStep, true) }
    }

    private fun step(view: View, onStep: suspend (Boolean) -> WeekData, forward: Boolean) {
        (view.getTag(R.id.week_range) as? Job)?.cancel()
        val job = CoroutineScope(Dispatchers.Main).launch {
            bind(view, onStep(forward), onStep)
        }
        view.setTag(R.id.week_range, job)
    }
}

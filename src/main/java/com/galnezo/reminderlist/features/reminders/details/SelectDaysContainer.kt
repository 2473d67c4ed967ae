/*
 * Shows one selectable narrow day label per weekday, laid out from the locale's first day of the
 * week, and exposes the selection as seven 0/1 flags in DayOfWeek order, Monday first, whatever
 * the display order. Each click toggles a day, stores the new selection in savedDays and reports
 * it through instantCallback. setSelectedDays applies an outside selection only while no day has
 * been clicked, or when that selection equals the clicked one.
 */
package com.galnezo.reminderlist.features.reminders.details

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.util.getLocale
import com.galnezo.reminderlist.util.narrowDisplayName
import com.galnezo.reminderlist.util.wholeWeek
import com.galnezo.reminderlist.widgets.FlexView
import com.galnezo.reminderlist.widgets.SelectableTextView
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

class SelectDaysContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FlexView(context, attrs, defStyleAttr) {

    private var firstDay = context.getWeekStart()
    var instantCallback: ((List<Int>) -> Unit)? = null
    /**
     * Keyed by DayOfWeek, so the on-screen order and the Monday-first list index stay independent.
     */
    private val dayViews: Map<DayOfWeek, SelectableTextView>

    init {
        // Creating each view also adds it to the container, so the order of wholeWeek's dates from
        // firstDay is the order the days appear on screen.
        dayViews = LocalDate.now().wholeWeek(firstDay).map {
            DayOfWeek.from(it) to createDayView()
        }.toMap()
        dayViews.forEach { entry ->
            entry.value.text = entry.key.narrowDisplayName(context.getLocale())
            entry.value.setOnClickListener {
                entry.value.nextState()
                savedDays = getSelectedDays()
                savedDays?.let(::notifyCallback)
            }
        }
    }

    /**
     * Inflates the item layout without attaching it, adds the wrapper through addItem, and returns
     * its first child, cast to SelectableTextView.
     */
    private fun createDayView() = (LayoutInflater.from(context)
            .inflate(R.layout.reminder_select_day_item_layout, this, false) as ViewGroup)
            .apply(::addItem)
            .getChildAt(0) as SelectableTextView

    private var savedDays : List<Int>? = null

    private fun notifyCallback(days: List<Int>) {
        instantCallback?.invoke(days)
    }

    /**
     * Example: with only Monday and Sunday selected this gives [1,0,0,0,0,0,1]; a day with no view
     * counts as 0.
     */
    fun getSelectedDays() = DayOfWeek.values().map {
        dayViews[it]?.isSelected ?: false
    }.map {
        if (it) 1 else 0
    }

    fun setSelectedDays(weekdays: List<Int>) {
        // The list needs exactly seven entries, in the same Monday-first order that
        // getSelectedDays returns.
        if(weekdays.size != 7)
            throw IllegalArgumentException("Invalid size for weekdays: ${weekdays.size}")

        // Days already picked here are not overwritten by different ones
        if(savedDays != null && savedDays != weekdays) return
        DayOfWeek.values().forEachIndexed { i, day ->
            dayViews[day]?.isSelected = weekdays[i] != 0
        }
        // The callback also fires when the selection is set from code, but savedDays keeps its
        // value.
        notifyCallback(weekdays)
    }
}

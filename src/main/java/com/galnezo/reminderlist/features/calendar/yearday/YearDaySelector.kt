/*
 * Runs a year-day picker inside a given container. A seven-column grid lists each month header
 * followed by its day cells, and a flex container shows one chip per chosen date under a count
 * header. The choice lives in a set of MonthDate built from the incoming YearDays. Tapping a grid
 * cell or a chip calls toggleSelection, which updates the set, rebuilds the chips through refresh
 * and redraws the matching grid cell. getSelectedYearDays turns the set back into YearDay values.
 */
package com.galnezo.reminderlist.features.calendar.yearday

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.recycler.BinderAdapter
import com.galnezo.reminderlist.core.recycler.ItemBinderFactory
import com.galnezo.reminderlist.features.calendar.yearday.YearDaysSelectorItem.Month
import com.galnezo.reminderlist.features.calendar.yearday.YearDaysSelectorItem.MonthDate
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.widgets.FlexView
import androidx.core.view.children
import app.theme.show
import org.threeten.bp.MonthDay

class YearDaySelector(
        context: Context,
        container: ViewGroup,
        selected: Set<YearDay>
) {
    /**
     * toggleSelection refuses new dates once this many are held, and the header uses it as the
     * denominator.
     */
    private val maxSelected = 6
    private val formatter = DateFormatter.getInstance()
    private val recyclerView: RecyclerView = container.findViewById(R.id.year_dates_recyclerview)
    private val selectedHeader: TextView = container.findViewById(R.id.selected_header)
    private val selectedContainer: FlexView = container.findViewById(R.id.selected_dates_container)
    private val items = YearDaysSelectorItem.buildItems(formatter)
    private val inflater = LayoutInflater.from(context)
    /**
     * MonthDate compares by value, so these entries match the grid cells that buildItems creates
     * separately.
     */
    private val selected = HashSet<MonthDate>().apply {
        addAll(selected.map { MonthDate(it.month, it.day) })
    }
    private val title = context.getString(R.string.reminder_select_days_title)
    private val adapter: BinderAdapter

    init {
        val layoutManager = GridLayoutManager(context, 7).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Month headers have viewType 7 and fill a whole row, while day cells have
                // viewType 1 and take one of the seven spans.
                override fun getSpanSize(position: Int) = items[position].viewType
            }
        }

        recyclerView.layoutManager = layoutManager

        adapter = BinderAdapter(
                ItemBinderFactory.createBindOnly(R.layout.year_day_selector_list_item_layout, MonthDate::class) { holder, items, position ->
                    renderDate(holder, items[position] as MonthDate)
                },
                ItemBinderFactory.createBindOnly(R.layout.year_day_selector_month_item_layout, Month::class) { holder, items, position ->
                    renderMonth(holder, items[position] as Month)
                }
        )
        recyclerView.adapter = adapter
        adapter.setItems(items)

        refresh()
    }

    private fun addSelectedView() {
        inflater.inflate(R.layout.year_day_selector_selected_item_layout, selectedContainer, false).apply {
            selectedContainer.addItem(this)
        }
    }

    private fun renderMonth(holder: View, item: Month) {
        (holder as TextView).text = item.label
    }

    private fun renderDate(holder: View, item: MonthDate) {
        (holder as TextView).apply {
            text = item.label
            isSelected = selected.contains(item)
            setOnClickListener {
                toggleSelection(item)
                // This is set again after the toggle because a new date is refused at the limit
                // and the cell must then stay unselected.
                isSelected = selected.contains(item)
            }
        }
    }

    private fun toggleSelection(item: MonthDate) {
        // remove and add report whether the set changed, so nothing refreshes when a date is
        // refused at the limit.
        val shouldNotify = if (item in selected) {
            selected.remove(item)
        } else {
            if (selected.size >= maxSelected) false
            else selected.add(item)
        }
        if (shouldNotify) {
            refresh()
            scrollToDate(item)
        }
    }

    private fun scrollToDate(item: MonthDate) {
        val month = org.threeten.bp.Month.values()[item.month - 1]
        // Leap-year numbering is needed because buildItems gives February 29 cells. For March,
        // firstDayOfYear is 61, so 60 days come before it and March 1 is at 3 + 60 + 0 = 63.
        val dayOfYear = month.firstDayOfYear(true) - 1
        // One header row per month up to this one, plus all days before this date
        val position = (item.month + dayOfYear + item.day - 1)
        adapter.notifyItemChanged(position)
    }

    private fun refresh() {
        // Day never exceeds 31, so this key orders by month and then day: Jan 31 gives 62 and Feb
        // 1 gives 63.
        val sorted = selected.sortedBy { 31 * it.month + it.day }
        // Chip views are only added here and never removed, so surplus chips are hidden in the
        // loop below.
        while (selectedContainer.childCount < sorted.size) addSelectedView()
        var view = 0
        selectedContainer.children.forEach { child ->
            if (view++ >= sorted.size) {
                child.show(false)
            } else {
                child.show(true)
                val item = sorted.get(view - 1)
                (child as TextView).apply {
                    text = formatter.formatMonthDay(MonthDay.of(item.month, item.day))
                    // Every shown chip is already selected, so tapping it removes that date.
                    setOnClickListener { toggleSelection(item) }
                }
            }
        }
        // With two dates chosen this reads, for example, "title — 2/6".
        selectedHeader.text = "$title — ${selected.size}/$maxSelected"
    }

    fun getSelectedYearDays(): Set<YearDay> {
        return this.selected.map { YearDay(it.month, it.day) }.toSet()
    }
}

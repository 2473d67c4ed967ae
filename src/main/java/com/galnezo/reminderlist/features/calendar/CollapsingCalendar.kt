/*
 * Combines a one-week CalendarHeader with a scrolling CalendarAdapter grid, and switches between a
 * collapsed week row and an expanded grid by animating its own height. Header taps, grid taps and
 * the today button all go through dateSelectionListener. That listener first syncs the adapter
 * selection and the header week, then forwards the selection to the external callback. The child
 * views and the adapter are bound in onFinishInflate, so the lateinit fields make setCurrentDate
 * throw if it runs before inflation finishes.
 */
package com.galnezo.reminderlist.features.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.theme.DimensHelper
import app.theme.ViewAnimations
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.features.calendar.CalendarEventSource.COLLAPSED_CALENDAR
import com.galnezo.reminderlist.features.calendar.CalendarEventSource.EXPANDED_CALENDAR
import com.galnezo.reminderlist.features.calendar.adapter.CalendarAdapter
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.util.isViewRtl
import com.galnezo.reminderlist.util.rtl
import com.galnezo.reminderlist.util.startOfWeek
import com.galnezo.reminderlist.util.thisWeek
import com.galnezo.reminderlist.util.wholeWeek
import com.galnezo.reminderlist.util.withDelay
import org.threeten.bp.LocalDate

class CollapsingCalendar(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CalendarAdapter
    private lateinit var header: CalendarHeader
    private lateinit var toggle: View
    private lateinit var todayCta: View
    /**
     * Holds the result of getWeekStart and is passed everywhere weeks are computed, so the header
     * row and the grid agree on the first day of the week.
     */
    private val timeZone = context.getWeekStart()
    private val initialDates: List<LocalDate> = thisWeek(timeZone)
    private val expandedHeight = DimensHelper.getPixelSize(this, R.dimen.collapsing_calendar_expanded_height)
    private val collapsedHeight = DimensHelper.getPixelSize(this, R.dimen.collapsing_calendar_collapsed_height)
    var expanded = false
        private set
    private val isRtl = rtl
    private val reverseToggle = isViewRtl(this)
    private var callback: ((DateSelection) -> Unit)? = null
    /**
     * Shared by the header, the adapter and the today button, so every selection path updates both
     * views before the external callback hears of it.
     */
    private val dateSelectionListener: (DateSelection)->Unit = { selection ->
        setCurrentDateInternal(selection.date)
        callback?.invoke(selection)
    }

    fun setCallback(callback: (DateSelection) -> Unit) {
        this.callback = callback
    }

    fun setCurrentDate(date: LocalDate) {
        setCurrentDateInternal(date)
    }

    private fun setCurrentDateInternal(date: LocalDate) {
        adapter.setSelectedDate(date)
        header.setSelectedDate(date)
        // The header switches to the week containing the chosen date, so picking a day in another
        // week of the grid also moves the header row.
        header.setItems(date.wholeWeek(timeZone))
    }

    private fun refreshDates() {
        val today = LocalDate.now()
        // The grid starts at the week start of today.minusMonths(12L) and ends at today.plusMonths(6L).
        val startDate = today.minusMonths(12L).startOfWeek(timeZone)
        val endDate = today.plusMonths(6L)
        val dates = calendarItems(startDate, endDate, timeZone)
        // The adapter gets its items first and then today's date.
        adapter.setItems(dates)
        adapter.setToday(today)
    }

    fun collapse(animate: Boolean = true) {
        expanded = false
        header.setMode(CalendarHeader.HeaderMode.DATE)
        ViewAnimations.rotate(toggle, 180, isAnimated = animate)
        // The value passed is the difference between the expanded and collapsed dimens. For
        // example, with 300 and 80 px it is 220, and it becomes -220 only in RTL when
        // reverseToggle is true.
        if (isRtl) {
            if (reverseToggle) {
                ViewAnimations.animateHeight(
                    this,
                    collapsedHeight - expandedHeight,
                    isAnimated = animate
                )
            } else {
                ViewAnimations.animateHeight(
                    this,
                    expandedHeight - collapsedHeight,
                    isAnimated = animate
                )
            }
        } else {
            ViewAnimations.animateHeightDefault(
                this,
                expandedHeight - collapsedHeight,
                isAnimated = animate
            )
        }
    }

    /**
     * Unlike collapse, this always animates and switches the header to weekday labels, which also
     * turns off header taps and highlights.
     */
    fun expand() {
        expanded = true
        header.setMode(CalendarHeader.HeaderMode.DAY)
        ViewAnimations.rotate(toggle, 0)
        if (isRtl) {
            ViewAnimations.animateHeight(this, 0)
        } else {
            ViewAnimations.animateHeightDefault(this, 0)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        header = findViewById(R.id.header)
        header.setCallback(dateSelectionListener)
        header.setItems(initialDates)
        recyclerView = findViewById(R.id.calendar_recyclerview)
        // With no item animator, rebinding items on each selection change runs without item
        // animations.
        recyclerView.itemAnimator = null
        adapter = CalendarAdapter(context, dateSelectionListener)
        adapter.attachTo(recyclerView)
        toggle = findViewById<View>(R.id.toggle)
        toggle.setOnClickListener {
            if (expanded) {
                collapse()
            } else {
                expand()
            }
        }
        todayCta = findViewById<View>(R.id.today_cta)
        todayCta.setOnClickListener {
            // Marks the selection as backToToday and tags its source by whether the calendar is
            // currently expanded.
            dateSelectionListener(DateSelection(
                LocalDate.now(),
                if (expanded) {
                    EXPANDED_CALENDAR
                } else {
                    COLLAPSED_CALENDAR
                },
                true
            ))
        }
        // Grid items are loaded through withDelay(30), while collapse(false) sets the collapsed
        // state without animation.
        withDelay(30) { refreshDates() }
        collapse(false)
        // Setting a click listener makes this layout clickable, so taps on its empty areas are
        // consumed here instead of reaching views behind it.
        setOnClickListener(NoOpClickListener)
    }

    private object NoOpClickListener : OnClickListener {
        override fun onClick(v: View?) {
            // No-op.
        }

    }
}

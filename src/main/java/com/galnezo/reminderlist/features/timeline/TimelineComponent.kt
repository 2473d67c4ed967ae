/*
 * Connects a RecyclerView timeline to a TimelineViewModel. attach sets up the layout manager and
 * adapter, and wires the swipe, overscroll, calendar and date-header callbacks so that user input
 * becomes actions dispatched to the view model. Each initialized state the view model emits comes
 * back through the observer into renderState, which updates the adapter, calendar, date header and
 * swipe enablement. Transient events go to processEvents, which shows snackbars or scrolls. The
 * last rendered state is kept in `state`, so swipes, overscroll and scrollTo read the current
 * selection and entries. attach must run before dispatchAction or getTimelineViewModel; detach
 * drops the views and invokes the event subscription.
 */
package com.galnezo.reminderlist.features.timeline

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.theme.fromResource
import app.theme.show
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.features.calendar.CalendarEventSource
import com.galnezo.reminderlist.features.calendar.CollapsingCalendar
import com.galnezo.reminderlist.features.calendar.DateHeader
import com.galnezo.reminderlist.features.calendar.DateSelection
import com.galnezo.reminderlist.features.note.list.TitleEditor
import com.galnezo.reminderlist.features.timeline.adapter.TimelineActionListener
import com.galnezo.reminderlist.features.timeline.adapter.TimelineBuilder
import com.galnezo.reminderlist.features.timeline.widget.OverscrollLayoutManager
import com.galnezo.reminderlist.features.timeline.widget.OverscrollScrollListener
import com.galnezo.reminderlist.features.timeline.widget.ScrollDirection
import com.galnezo.reminderlist.features.timeline.widget.SwipeDirection
import com.galnezo.reminderlist.features.timeline.widget.SwipeTouchListener
import com.galnezo.reminderlist.features.timeline.widget.TimelineAdapter
import com.galnezo.reminderlist.features.timeline.widget.TimelineScroller
import com.galnezo.reminderlist.util.SnackbarAction
import com.galnezo.reminderlist.util.daysBetween
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.recyclerview.ItemAnimator
import org.threeten.bp.LocalDate
import kotlin.math.abs

class TimelineComponent(
    private val timelineStrategy: TimelineStrategy,
    private val timelineBuilder: TimelineBuilder,
    private val onTagSelected: (MiniTag) -> Unit,
    private val selectionCallback: TitleEditor
) {

    /**
     * Set in attach and cleared in detach; snackbars and openPath do nothing while it is null.
     */
    private var fragment: BaseFragment? = null
    /**
     * Assigned only in attach, so dispatchAction, getTimelineViewModel or any callback that runs
     * before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: BaseViewModel<TimelineState>
    private var adapter: TimelineAdapter? = null
    private var calendar: CollapsingCalendar? = null
    private var dateHeader: DateHeader? = null
    private var timelineScroller: TimelineScroller? = null
    private var touchHandler: SwipeTouchListener? = null
    /**
     * Holds the function returned by observeEvents; detach invokes it once and then clears it.
     */
    private var eventsSubscription: (() -> Unit)? = null

    /**
     * Invoked at the end of every renderState with the state that was just rendered.
     */
    var onStateChanged: (TimelineState) -> Unit = {}
    /**
     * Holds the last initialized state from the view model, and stays at the default TimelineState
     * until the first such emission.
     */
    private var state = TimelineState()

    // Maximum proximity span used to determine the closest index
    private fun findClosestIndex(
        items: List<TimelineEntry3>,
        dateToFind: LocalDate,
        proximitySpan: Int
    ): Int {
        // Start just beyond the allowed span,
        // it is narrowed as closer dates are found
        var outOfBounceProximity = proximitySpan + 1
        // Only Date entries are compared. Because the test is strictly less-than, the earlier
        // entry wins a tie: searching for the 10th with the 8th at index 1 and the 12th at index 4
        // (both delta 2), index 1 sets the bound to 2, and index 4 fails 2 < 2, so the result is
        // 1. The result stays -1 when no Date entry lies within proximitySpan days.
        return items.foldIndexed(initial = -1) { index, closestIndex, item ->
            when (item) {
                is TimelineEntry3.Date -> {
                    // abs makes dates before and after the target count the same.
                    val delta = abs(dateToFind.daysBetween(item.date).toInt())
                    when {
                        // Exact match
                        delta == 0 -> {
                            // foldIndexed is inline, so this returns from findClosestIndex itself
                            // and skips the rest of the list.
                            return index
                        }
                        // Current entry is within a valid proximity
                        // Set this new delta to the out of the bounce value
                        // And update the closest index
                        delta < outOfBounceProximity -> {
                            outOfBounceProximity = delta
                            index
                        }
                        // Undetermined
                        else -> closestIndex
                    }
                }
                else -> closestIndex
            }
        }
    }

    private fun processEvents(source: TransientEvent) {
        // Any other TransientEvent falls through this when statement and is ignored.
        when (source) {
            is TimelineEvent.ShowSnackbar -> {
                // Nothing is shown when the component is detached or the fragment currently has no
                // view.
                fragment?.apply {
                    view?.showSnackbar(
                        source.message.toString(requireContext()),
                        0,
                        source.undoAction?.let { undoAction ->
                            SnackbarAction(fromResource(R.string.generic_undo)) {
                                // Undo sends the event's own action back to the view model.
                                viewModel.dispatch(undoAction)
                            }
                        }
                    )
                }
            }
            is TimelineEvent.ScrollTo -> {
                // The search runs over the last rendered `state.timeline`, so entries that have
                // not been rendered yet cannot be found.
                scrollTo(
                    date = source.date,
                    smoothScroll = source.smoothScroll
                )
            }
        }
    }

    private fun renderState(state: TimelineState) {
        // Lock the scroller while item count and items are updated
        timelineScroller?.lock()
        // Update adapter
        adapter?.submitItems(state.timeline, state.timelineDiffResult)
        timelineScroller?.unlock()
        // Update calendar
        state.selectedDate?.let { date ->
            calendar?.setCurrentDate(date)
        }
        // Both conditions are needed: in day view without a selected date, the header is hidden.
        val isDateMode = state.dayView && state.selectedDate != null
        when {
            isDateMode -> dateHeader?.run {
                show()
                setDate(state.selectedDate)
            }
            else -> dateHeader?.run {
                show(false)
            }
        }

        onStateChanged(state)
        // Day-to-day swiping works only in day view.
        touchHandler?.setEnabled(state.dayView)
    }

    private fun scrollTo(
        date: LocalDate,
        smoothScroll: Boolean
    ) {
        // Does nothing when not attached or after detach.
        val scroller = timelineScroller ?: return
        val maxProximitySpan = 15
        // A target more than 15 days from every Date entry gives -1 and no scroll; for example,
        // the 20th with the nearest entry on the 1st (19 days) is skipped.
        val closestIndex = findClosestIndex(state.timeline, date, maxProximitySpan)
        if (closestIndex == -1) return
        scroller.scrollTo(closestIndex, smoothly = smoothScroll)
    }

    fun attach(
        fragment: BaseFragment,
        recyclerView: RecyclerView,
        actionsHandler: TimelineActionListener,
        calendar: CollapsingCalendar?,
        dateHeader: DateHeader?,
        initAction: TimelineAction.Initialize
    ) {
        this.fragment = fragment
        // Setup layout
        recyclerView.layoutManager = OverscrollLayoutManager(fragment.requireContext())
        // Setup adapter
        adapter = TimelineAdapter(
            onItemSelected = actionsHandler::onEntryAction,
            onTagSelected = onTagSelected,
            onTaskStatusUpdate = actionsHandler::onEntryClick,
            openPath = {
                if (!selectionCallback.isEditable) {
                    // Paths open only when the selection callback is not in editable mode.
                    this.fragment?.screen?.push(it)
                }
            }
        ).apply {
            setHasStableIds(true)
        }
        recyclerView.adapter = adapter
        recyclerView.itemAnimator = ItemAnimator()
        // Setup child components
        this.calendar = calendar
        this.dateHeader = dateHeader

        touchHandler = SwipeTouchListener(fragment.requireContext()) { direction ->
            val date = state.selectedDate ?: return@SwipeTouchListener
            val newDate = when (direction) {
                // LEFT passes 1 and RIGHT passes -1 to plusDays.
                SwipeDirection.LEFT -> date.plusDays(1)
                SwipeDirection.RIGHT -> date.plusDays(-1)
            }
            viewModel.dispatch(
                action = TimelineAction.SelectDate(
                    selection = DateSelection(
                        date = newDate,
                        source = CalendarEventSource.TIMELINE_SWIPE
                    )
                )
            )
        }.also {
            // Replaces any touch listener already set on the RecyclerView.
            recyclerView.setOnTouchListener(it)
        }

        // Setup view model
        viewModel = ViewModelProvider(
            fragment,
            TimelineViewModelFactory(
                strategy = timelineStrategy,
                timelineBuilder = timelineBuilder
            )
        ).get(TimelineViewModel::class.java).apply {
            observe(fragment) {
                // Null or uninitialized emissions are skipped, so renderState only sees
                // initialized state. `state` is updated first, so callbacks that fire during
                // rendering read the new values.
                if (it?.initialized == true) {
                    state = it
                    renderState(it)
                }
            }
        }
        // Dispatch the initial action with a small delay
        withDelay(60) {
            viewModel.dispatch(initAction)
        }

        // Scroll positions are always reported. Overscroll acts only outside day view: UP
        // dismisses, DOWN loads more, and other directions do nothing.
        timelineScroller = OverscrollScrollListener(
            recyclerView,
            scrolled = { position ->
                viewModel.dispatch(TimelineAction.UpdateScrollPosition(position))
            },
            overScroll = { direction ->
                if (!state.dayView) {
                    when (direction) {
                        ScrollDirection.UP -> {
                            viewModel.dispatch(TimelineAction.DismissAction)
                        }
                        ScrollDirection.DOWN -> {
                            viewModel.dispatch(TimelineAction.LoadMoreAction)
                        }
                        else -> {
                        }
                    }
                }
            }
        ).also {
            it.attach()
        }

        this.calendar?.setCallback { selection ->
            // Back to today from the collapsed calendar
            if (selection.backToToday &&
                selection.source == CalendarEventSource.COLLAPSED_CALENDAR) {

                // Stops any running scroll before the date is selected, but only for back-to-today
                // from the collapsed calendar.
                recyclerView.stopScroll()
            }

            // Every selection is dispatched, including back-to-today.
            viewModel.dispatch(TimelineAction.SelectDate(selection))
        }

        // Observe date clicks
        this.dateHeader?.apply {
            onDateSwitched = {
                viewModel.dispatch(TimelineAction.SelectDate(it))
            }
        }

        // Observe events
        eventsSubscription = viewModel.observeEvents(::processEvents)
    }

    /**
     * Returns false after collapsing an expanded calendar and true otherwise, so a back press
     * first closes the calendar.
     */
    fun onBackPressed(): Boolean {
        return if (calendar?.expanded == true) {
            calendar?.collapse(animate = true)
            false
        } else {
            true
        }
    }

    /**
     * viewModel and `state` are kept, so getSelectedDate still returns the last rendered date
     * after detach.
     */
    fun detach() {
        fragment = null
        adapter = null
        calendar = null
        touchHandler = null
        // The scroller is detached from the RecyclerView before the reference is dropped.
        timelineScroller?.detach()
        timelineScroller = null
        eventsSubscription?.invoke()
        eventsSubscription = null
        dateHeader = null
    }

    fun dispatchAction(action: UiAction) {
        viewModel.dispatch(action)
    }

    fun getSelectedDate(): LocalDate? = state.selectedDate

    fun getTimelineViewModel(): TimelineViewModel {
        // The cast holds because attach always obtains a TimelineViewModel.
        return viewModel as TimelineViewModel
    }
}

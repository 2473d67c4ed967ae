/*
 * Holds timeline action state and turns UI events into effects. ReloadAction reads counts and
 * preferences in a coroutine and replaces the state in one update. CreateNewItemFab maps an
 * ExportType to a screen and sends a NavigateTo effect, or, for reminders and repeating tasks, a
 * FeatureGatedNavigation whose free-limit flag comes from the last loaded counts. Create events
 * therefore depend on a prior reload, since the counts default to -1.
 */
package com.galnezo.reminderlist.features.timeline.actions

import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.bookmarks.list.BookmarkListScreen
import com.galnezo.reminderlist.features.note.NoteExtras
import com.galnezo.reminderlist.features.note.NoteRoute
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.reminders.details.ReminderDetailsPath
import com.galnezo.reminderlist.features.reminders.details.ReminderExtras
import com.galnezo.reminderlist.features.task.repeating.details.RepeatingTaskScreen
import com.galnezo.reminderlist.features.user.prefs.JourneyLogger
import com.galnezo.reminderlist.util.exhaustive
import app.router.Screen
import org.threeten.bp.ZonedDateTime

class TimelineActionViewModel(
    private val repository: TimelineActionsRepository,
    private val journeyLogger: JourneyLogger,
) : StateViewModel<TimelineActionState>(TimelineActionState()) {

    override fun handleAction(action: UiAction) {
        // Any UiAction other than these two is ignored.
        when (action) {
            TimelineActionEvent.ReloadAction -> reload()
            is TimelineActionEvent.CreateNewItemFab -> dispatchCreate(action.mode, action.timestamp)
            else -> Unit
        }
    }

    private fun reload() {
        launch {
            // The state is read before the suspending calls, so fields not set below, such as
            // timestamp, keep the values from this snapshot.
            val current = getState()
            val sessionCount = journeyLogger.getSessionCount()

            val totalReminders = repository.countRepeatingReminders()
            val totalRepeatingTasks = repository.countRepeatingTasks()
            val totalBoardLists = repository.activeListsCount()
            // The plan CTA stays hidden only while there are no active lists and at most two
            // sessions: 0 lists with 2 sessions hides it, while 3 sessions or any list shows it.
            val showPlanCta = !(totalBoardLists <= 0 && sessionCount <= 2)

            val totalBookmarks = repository.bookmarksCount()
            // Bookmarks follow the same rule with a threshold of four sessions: no bookmarks with
            // 4 sessions hides the item, and 5 sessions shows it.
            val showBookmarks = !(totalBookmarks <= 0 && sessionCount <= 4)

            val latestBoardListId = journeyLogger.getStringValue("latest_board_list_id")
            // A missing stored id leaves latestBoardList null without calling the repository.
            val latestBoardList = latestBoardListId?.let { repository.loadBoardList(it) }

            updateState(
                current.copy(
                    initialized = true,
                    totalReminders = totalReminders,
                    totalRepeatingTasks = totalRepeatingTasks,
                    showBookmarks = showBookmarks,
                    showPlanCta = showPlanCta,
                    latestBoardList = latestBoardList,
                )
            )
        }
    }

    private fun dispatchCreate(mode: ExportType, timestamp: ZonedDateTime) {
        when (mode) {
            ExportType.NOTE -> {
                val path = NoteRoute(
                    timestamp = timestamp,
                    extra = NoteExtras(
                        type = NoteType.LOG,
                    ),
                )
                navigateTo(path)
            }

            ExportType.TASK -> {
                val path = NoteRoute(
                    timestamp = timestamp,
                    extra = NoteExtras(
                        type = NoteType.TASK,
                    ),
                )
                navigateTo(path)
            }

            ExportType.BOOKMARK -> navigateTo(BookmarkListScreen(timestamp))

            ExportType.REMINDER -> {
                // The free limit is fewer than three: 2 existing reminders gives true and 3 gives
                // false. The default -1 before a reload also counts as within the limit.
                val limit = getState().totalReminders < 3
                sendEvent(
                    ActionEffect.FeatureGatedNavigation(
                        feature = AddOnDialog.REMINDERS,
                        withinFreeLimit = limit,
                        path = ReminderDetailsPath(
                            reminderId = null,
                            extras = ReminderExtras(),
                        ),
                    )
                )
            }

            ExportType.REPEATING_TASK -> {
                // Repeating tasks use the same fewer-than-three rule.
                val limit = getState().totalRepeatingTasks < 3
                sendEvent(
                    ActionEffect.FeatureGatedNavigation(
                        feature = AddOnDialog.REPEATING_TASKS,
                        withinFreeLimit = limit,
                        path = RepeatingTaskScreen(),
                    )
                )
            }

            // Board lists produce no effect here.
            ExportType.BOARD_LIST -> Unit
        }.exhaustive
    }

    private fun navigateTo(path: Screen<*>) {
        sendEvent(ActionEffect.NavigateTo(path = path))
    }
}

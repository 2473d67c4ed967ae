/*
 * Keeps the timeline UI state in a SavedStateHandle and rebuilds the visible items from it.
 * buildTimeline takes a state snapshot and loads drafts and optional card counts. It has
 * TimelineBuilder make items and TimelineDiffCalculator diff them against the snapshot's
 * previousItems. Then, on the main thread, it stores the result, publishes it to LiveData and
 * applies scrolling. The nested callback classes adapt typed handlers to untyped ResultBus
 * results, and two mappers apply tag changes to reminders through ReminderMappers.
 */
package com.galnezo.reminderlist.features.timeline

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.networking.model.PollingResult
import com.galnezo.reminderlist.features.board.ListResultBase
import com.galnezo.reminderlist.features.note.NoteResult
import com.galnezo.reminderlist.features.reminders.ReminderMappers
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.timeline.adapter.TimelineBuildConfig
import com.galnezo.reminderlist.features.timeline.adapter.TimelineData
import com.galnezo.reminderlist.features.timeline.repository.TimelineRepository
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain

class TimelineViewModel(
    private val strategy: TimelineStrategy,
    private val userPreferences: UserPreferences,
    private val navigator: Navigator,
    private val repository: TimelineRepository,
    private val timelineBuilder: TimelineBuilder,
    private val timelineDiffCalculator: TimelineDiffCalculator,
    private val sortedNoteActionPerformer: SortedNoteActionPerformer,
    private val resultBus: ResultBus,
    private val handle: SavedStateHandle
) : ViewModel() {

    /**
     * Set in buildTimeline's main-thread block right after the state property, so observers
     * receive the same object that was saved.
     */
    private val stateLiveData: MutableLiveData<TimelineUiState> = MutableLiveData()

    // runtime state (saved across process death via handle)
    private var state: TimelineUiState = handle.get<TimelineUiState>("state") ?: TimelineUiState()
        /**
         * Each assignment is mirrored into the handle under "state", the key the initializer reads
         * back; a missing entry falls back to TimelineUiState().
         */
        private set(value) {
            field = value
            handle["state"] = value
        }

    // Builds the items off the main thread, then publishes the new state on the main thread.
    private fun buildTimeline(state: TimelineUiState, scroll: ScrollParams) = launch {
        // Works on the state parameter, a snapshot, so later changes to the property are not seen
        // inside this block.
        val updated = runIo {
            // Card counts load only when the strategy enables them; otherwise cardCounts is null.
            val cardCounts = if (strategy.isCardCountEnabled) repository.loadCardCounts() else null
            // Drafts are reloaded from the repository on every build, not taken from the saved
            // state.
            val drafts = repository.loadDrafts()
            // listOf keeps duplicates, so if selectedDate equals startDate that date is listed
            // twice in datesToKeep.
            val data = TimelineData(
                notes = removeDeleted(state.notes),
                drafts = drafts,
                reminders = state.reminders,
                events = state.events,
                repeatingTasks = state.repeatingTasks,
                datesToKeep = listOf(state.startDate, state.endDate, state.selectedDate),
                cardCounts = cardCounts
            )
            // The checklist preference is read at build time, so a change to it takes effect on
            // the next build.
            val config = TimelineBuildConfig(
                startDate = state.startDate,
                endDate = state.endDate,
                config = state.config,
                moveCompletedChecklistToBottom = userPreferences.moveCompletedChecklistToBottom
            )

            // When isDateRange is true, items are built only for selectedDate; otherwise build
            // uses the whole config.
            val items = if (state.isDateRange) {
                timelineBuilder.buildForDate(data, state.selectedDate, config)
            } else {
                timelineBuilder.build(data, config)
            }

            // Diffs against previousItems of the snapshot; the copy below sets items and
            // diffResult but leaves previousItems unchanged.
            val diffResult = timelineDiffCalculator.calculate(oldItems = state.previousItems, newItems = items)
            state.copy(items = items, diffResult = diffResult)
        }

        runMain {
            // The qualified this is needed because the state parameter shadows the property; this
            // assignment also writes the handle through the setter.
            this@TimelineViewModel.state = updated
            // LiveData.value must be set on the main thread, which is why this runs inside
            // runMain.
            stateLiveData.value = updated

            // Scrolling runs after publishing, with the selectedDate carried by the new state.
            applyScrollParams(scroll, updated.selectedDate)
            // forceRefresh is cleared last, after publish and scroll.
            forceRefresh = false
        }
    }

    internal class TimelineUiObserver<T>(
        private val callback: (TimelineUiState) -> Unit
    ) : Observer<TimelineUiState> {
        /**
         * Forwards each emitted state straight to callback.
         */
        override fun onChanged(t: TimelineUiState) {
            callback.invoke(t)
        }
    }

    /**
     * A result of any type arrives from the bus; the handler runs only for a NoteResult, and other
     * values are ignored with the bus result left in place.
     */
    class NoteCallback(
        private val resultBus: ResultBus,
        private val callback: (NoteResult) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        override fun invoke(p1: Any) {
            if (p1 is NoteResult) {
                callback(p1)
                // Cancelling follows the handler, so if the handler throws, the result for
                // resultKey is not cancelled.
                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    /**
     * Same pattern as NoteCallback, for ReminderModel results.
     */
    class ReminderCallback(
        private val resultBus: ResultBus,
        private val callback: (ReminderModel) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        override fun invoke(p1: Any) {
            if (p1 is ReminderModel) {
                callback(p1)
                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    /**
     * TagCallback and SecondTagCallback have identical bodies, both matching Tag.
     */
    class TagCallback(
        private val resultBus: ResultBus,
        private val callback: (Tag) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        override fun invoke(p1: Any) {
            if (p1 is Tag) {
                callback(p1)
                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    class SecondTagCallback(
        private val resultBus: ResultBus,
        private val callback: (Tag) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        override fun invoke(p1: Any) {
            if (p1 is Tag) {
                callback(p1)
                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    class IntegerValueCallback(
        private val resultBus: ResultBus,
        private val callback: (Int) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        override fun invoke(p1: Any) {
            // p1 is Int matches a boxed integer only; a Long such as 5L never reaches callback.
            if (p1 is Int) {
                callback(p1)
                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    /**
     * Same pattern for Boolean results; SecondBooleanValueCallback repeats it exactly.
     */
    class BooleanValueCallback(
        private val resultBus: ResultBus,
        private val callback: (Boolean) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        override fun invoke(p1: Any) {
            if (p1 is Boolean) {
                callback(p1)
                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    class SecondBooleanValueCallback(
        private val resultBus: ResultBus,
        private val callback: (Boolean) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        override fun invoke(p1: Any) {
            if (p1 is Boolean) {
                callback(p1)
                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    class StringValueCallback(
        private val resultBus: ResultBus,
        private val callback: (String) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        /**
         * invoke takes a non-null Any, so a null result can never reach the String handler.
         */
        override fun invoke(p1: Any) {
            if (p1 is String) {
                callback(p1)
                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    class NetworkItemCallback(
        private val resultBus: ResultBus,
        private val callback: (PollingResult) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        /**
         * Handles PollingResult values; other types are dropped without cancelling.
         */
        override fun invoke(p1: Any) {
            if (p1 is PollingResult) {
                callback(p1)

                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    class BoardItemCallback(
        private val resultBus: ResultBus,
        private val callback: (ListResultBase.BoardResult) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        /**
         * Any ListResultBase value that is not a BoardResult is ignored; SecondBoardItemCallback
         * below behaves the same.
         */
        override fun invoke(p1: Any) {
            if (p1 is ListResultBase.BoardResult) {
                callback(p1)

                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    class SecondBoardItemCallback(
        private val resultBus: ResultBus,
        private val callback: (ListResultBase.BoardResult) -> Unit,
        private val clearResult: Boolean,
        private val resultKey: String
    ) : (Any) -> Unit {
        override fun invoke(p1: Any) {
            if (p1 is ListResultBase.BoardResult) {
                callback(p1)

                if (clearResult) {
                    resultBus.cancelResult(resultKey)
                }
            }
        }
    }

    // Maps a reminder through updateTag with the given tag
    internal class UpdateTagMapper(private val tag: MiniTag) : (ReminderModel) -> ReminderModel {
        /**
         * Returns whatever updateTag yields for the reminder and the tag fixed at construction, so
         * one instance can map many reminders.
         */
        override fun invoke(r: ReminderModel): ReminderModel {
            return ReminderMappers.updateTag(r, tag)
        }
    }

    // Maps a reminder through removeTag with the given tag's id
    internal class RemoveTagMapper(private val tag: MiniTag) : (ReminderModel) -> ReminderModel {
        /**
         * Only tag.id is passed on, so the MiniTag's other fields play no part.
         */
        override fun invoke(r: ReminderModel): ReminderModel {
            return ReminderMappers.removeTag(r, tag.id)
        }
    }
}

/*
 * Drives the note export screen. Actions reach handleAction and adjust a date range and tag
 * filter, and each change recounts the matching notes. An export loads those notes, turns them
 * into CSV rows and saves a file named after today's date. Init is expected first, since it loads
 * the date formatters and the counts that export relies on. Tag picks arrive through the result
 * bus and come back in as a TagsSelected action, and the outcome of a save goes both to the notice
 * listener and out as a screen event.
 */
package com.galnezo.reminderlist.features.settings.data

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.CheckAndExport
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.ClearDateBound
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.DateChanged
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.Init
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.TagRemoved
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.TagsSelected
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.TimeFormatChanged
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import com.galnezo.reminderlist.util.runIo
import app.csv.CsvModel
import app.csv.CsvModelBuilder
import app.csv.CsvStore
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatterBuilder

class ExportDataViewModel(
    private val noteRepository: NoteRepository,
    private val csvWriter: CsvStore,
    private val userPreferences: AppPreferences,
    private val eventLogger: NoticeListener
) : StateViewModel<ExportDataState>(ExportDataState()) {

    init {
        // Tags picked on the tag selection screen come back through the result bus.
        val timelineBus = ResultBus.defaultBus()
        // Payloads that are not sets are ignored; the element type is cast unchecked, so this key
        // must carry MiniTag sets.
        addSubscription(timelineBus.subscribe("tags_selected") {
            if (it is Set<*>) {
                @Suppress("UNCHECKED_CAST")
                dispatch(TagsSelected(it as Set<MiniTag>))
                timelineBus.cancelResult("tags_selected")
            }
        })
    }

    private fun checkAndExport() {
        // A count of zero or below, including the initial -1, means nothing to export, so no query
        // runs.
        if (state.count <= 0) return
        launch {
            val notes = noteRepository.loadNotes(buildNoteFilter())
            // writeNotesToCsv starts its own coroutine for the save, so this one ends once the
            // model is built.
            val csv = buildCsvWriter(notes)
            writeNotesToCsv(csv)
        }
    }

    /**
     * An empty Export filter gives the overall total, so total and count start equal, and the
     * initialized flag set here turns later Init actions into no-ops.
     */
    private fun countAllNotes() {
        launch {
            val filter = NoteQueryParams.Export()
            val count = noteRepository.countNotes(filter)
            updateState(state.copy(initialized = true, total = count, count = count))
        }
    }

    private fun initialize() {
        if (state.initialized) return
        // Formatters are put in state synchronously, before the asynchronous count can land.
        loadDateFormats()
        countAllNotes()
    }

    /**
     * Recounts after any filter change; total keeps the unfiltered figure.
     */
    private fun loadNotes() {
        launch {
            val filterArgs = buildNoteFilter()
            val count = noteRepository.countNotes(filterArgs)
            updateState(state.copy(count = count))
        }
    }

    private fun buildCsvWriter(source: List<Note2>): CsvModel {
        val csvBuilder = CsvModelBuilder(listOf("timestamp", "title", "description", "tags"))
        for (note in source) {
            // Notes without a timestamp get an empty cell, and the rest are rendered with the
            // formatter at the selected index.
            val timeString = note.timestamp?.let {
                state.dateFormats[state.selectedDateFormat].format(it.timestamp)
            } ?: ""
            // Sorting by name keeps the tag cell stable, e.g. tags b and a both give "a,b".
            val tagString = note.tags.sortedWith(TagNameComparator())
                .joinToString(",") { it.name }
            val data = listOf(
                timeString,
                note.title,
                note.description,
                tagString
            )
            csvBuilder.addRow(data)
        }
        return csvBuilder.build()
    }

    private fun sendExportFailure() {
        eventLogger.onNoticeShown(Events.exportError("csv"))
        sendEvent(FuncEvents.ExportFailed)
    }

    private fun buildNoteFilter(): NoteQueryParams {
        // A null bound stays null, leaving that side of the range open.
        val startAt = state.after?.startOfDayEpoch()
        // The upper bound is exclusive, so the whole "before" day is included.
        val endAt = state.before
            ?.plusDays(1)
            ?.startOfDayEpoch()
        // Only ids reach the query; no tags gives an empty list.
        val tagIds = state.tags.map { it.id }
        return NoteQueryParams.Export(startAt, endAt, tagIds)
    }

    private fun loadDateFormats() {
        val dateFormats = dateFormatPatterns().map {
            DateTimeFormatterBuilder().appendPattern(it).toFormatter()
        }
        // An out-of-range saved index, e.g. one left from a longer pattern list, falls back to the
        // first format.
        val savedFormatIndex = userPreferences.getInt("csv_time_format", 0)
        val selectedDateFormat = if (savedFormatIndex in dateFormats.indices) {
            savedFormatIndex
        } else 0
        setStateSilently(
            state.copy(
                dateFormats = dateFormats,
                selectedDateFormat = selectedDateFormat
            )
        )
    }

    /**
     * isBefore picks which bound to drop, the other is kept, and the notes are recounted.
     */
    private fun clearDateBound(isBefore: Boolean) {
        if (isBefore) {
            updateState(state.copy(before = null))
        } else {
            updateState(state.copy(after = null))
        }
        loadNotes()
    }

    private fun setDateRange(newDate: LocalDate?, isAfter: Boolean) {
        val after = if (isAfter) newDate else state.after
        val before = if (isAfter) state.before else newDate
        // Swap the bounds when the range would be reversed.
        if (after == null || before == null || before > after) {
            updateState(state.copy(after = after, before = before))
        } else {
            updateState(state.copy(after = before, before = after))
        }
        loadNotes()
    }

    private fun setTagFilter(tags: Set<MiniTag>) {
        updateState(state.copy(tags = tags))
        loadNotes()
    }

    private fun writeNotesToCsv(csv: CsvModel) {
        // LocalDate.toString gives an ISO date, so every export on the same day gets the same
        // name.
        val fileName = String.format("note_%s.csv", LocalDate.now().toString())
        launch {
            // The save reports success as a Boolean; true logs the row count and sends FileSaved
            // with the name, and false goes through sendExportFailure.
            val writeSuccess = runIo { csvWriter.save(fileName, csv) }
            if (writeSuccess) {
                eventLogger.onNoticeShown(Events.exportLogs(csv.rows.size, "csv"))
                sendEvent(FuncEvents.FileSaved(fileName))
            } else {
                sendExportFailure()
            }
        }
    }

    override fun handleAction(action: UiAction) {
        when (action) {
            is Init -> initialize()
            is DateChanged -> setDateRange(action.date, action.isAfter)
            is ClearDateBound -> clearDateBound(action.isBefore)
            is TagsSelected -> setTagFilter(action.tags)
            is TagRemoved -> setTagFilter(state.tags.filter { it.id != action.tag.id }.toSet())
            is CheckAndExport -> checkAndExport()
            is TimeFormatChanged -> {
                // The index is saved before the state change so the next Init restores it, where
                // loadDateFormats range-checks it.
                userPreferences.putInt("csv_time_format", action.format)
                updateState(state.copy(selectedDateFormat = action.format))
            }
        }
    }

    /**
     * Orders tags by the natural order of their names.
     */
    private class TagNameComparator<T: MiniTag>: Comparator<T> {
        override fun compare(a: T, b: T): Int = compareValues(a.name, b.name)
    }
}

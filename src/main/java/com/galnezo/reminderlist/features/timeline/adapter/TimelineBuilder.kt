/*
 * Turns a snapshot of notes, reminders, calendar events and repeating tasks into the flat row list
 * the timeline shows. build packs a TimelineState into TimelineData and TimelineBuildConfig. It
 * then either fills one Section per date with buildDays and wraps each day in a date row through
 * buildTimelineItems, or collects a single day through getTimelineItemsForDate. Both paths end in
 * buildDayEntries, which sorts a Section and maps each SectionEntry to a TimelineEntry3, placing
 * checklist item rows under their notes. Notes must be collected before repeating tasks are
 * expanded, because the task-to-dates map built from notes decides which occurrences are skipped.
 */
package com.galnezo.reminderlist.features.timeline.adapter

import android.content.Context
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.ChecklistMetadata
import com.galnezo.reminderlist.data.model.priority.Priority
import com.galnezo.reminderlist.data.model.priority.getLabel
import com.galnezo.reminderlist.data.model.priority.getMetadataLabel
import com.galnezo.reminderlist.data.model.priority.PriorityMapper
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.calendar.sync.CalendarEventInstanceInfo
import com.galnezo.reminderlist.features.calendar.sync.formatStartLabel
import com.galnezo.reminderlist.features.calendar.sync.isAllDay
import com.galnezo.reminderlist.features.checklist.formatCount
import com.galnezo.reminderlist.features.checklist.format
import com.galnezo.reminderlist.features.note.Note
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.NoteType
import com.galnezo.reminderlist.features.reminders.ReminderModel
import com.galnezo.reminderlist.features.reminders.getValidityForDay
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask
import com.galnezo.reminderlist.features.timeline.ChecklistHost
import com.galnezo.reminderlist.features.timeline.TimelineCardCounts
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineItemType
import com.galnezo.reminderlist.features.timeline.TimelineParams
import com.galnezo.reminderlist.features.timeline.TimelineReminders
import com.galnezo.reminderlist.features.timeline.TimelineState
import com.galnezo.reminderlist.features.timeline.configuration.TimelineConfig
import com.galnezo.reminderlist.features.timeline.configuration.TimelineSortMode
import com.galnezo.reminderlist.features.timeline.createDateItem
import com.galnezo.reminderlist.features.timeline.removeDeleted
import com.galnezo.reminderlist.features.timeline.repository.ChecklistEntry
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.features.timeline.toEntry
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.daysBetween
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.toZonedDateTime
import app.theme.ColorResolver
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Builds timeline entries from notes, reminders, repeating tasks and calendar events.
 * */
class TimelineBuilder(
    private val context: Context,
    private val dateTimeFormatter: DateFormatter,
    private val params: TimelineParams
) {

    /**
     * Pattern with two integer slots, passed to formatCount for the note checklist badge when
     * params.metadataString is false.
     */
    private val dateFormat = "%d/%d"
    /**
     * Resolved once at construction; shown as the calendar name of a private event whose own
     * calendar name is blank.
     */
    private val busyLabel = context.getString(R.string.generic_busy)
    /**
     * Appended in parentheses to a repeating task's time label when the task's timezone is not the
     * device zone.
     */
    private val timezoneLabel = context.getString(R.string.your_timezone)
    /**
     * One sorter instance serves every day; sortEntries sorts each day's mutable entry list
     * through it, using the configured TimelineSortMode.
     */
    private val sorter = NoteDateIndex()
    /**
     * Device zone captured when the builder is created; repeating task times are converted into it
     * and compared with each task's zone, so a builder kept across a zone change keeps using the
     * old zone.
     */
    private val zone = ZoneId.systemDefault()

    /**
     * Reminders for [startDate], where [endDate] is today: dismissed ones are skipped for today,
     * past days get none.
     */
    private fun reminderItemsFor(
        dayReminders: TimelineReminders,
        startDate: LocalDate,
        endDate: LocalDate
    ): List<SectionEntry.SectionReminder> {
        // Three cases, comparing the day with today (endDate): today drops every reminder whose id
        // is a key in actions; a past day gets nothing; a future day keeps all reminders and does
        // not consult actions.
        val reminders = if (startDate == endDate) {
            dayReminders.reminders.filter { item -> !dayReminders.actions.containsKey(item.id) }
        } else if (startDate < endDate) {
            emptyList()
        } else {
            dayReminders.reminders
        }

        // The remaining reminders must also be flagged for the timeline and valid on startDate per
        // getValidityForDay, so a reminder is dropped on a day its validity does not cover.
        return reminders.filter { item ->
            item.showInTimeline && item.getValidityForDay(startDate).valid
        }.map { SectionEntry.SectionReminder(it) }
    }

    /**
     * Records the date on which a note of a repeating task appears.
     * Skipped if the note is excluded from the repeating task.
     */
    private fun indexNoteByDate(
        map: MutableMap<String, MutableSet<LocalDate>>,
        note: Note,
        date: LocalDate
        ) {
        // Only a note linked to a task and not excluded from it is recorded; an excluded note
        // leaves the date open, so expandRepeatingTasks still adds a generated instance beside it.
        val taskId = note.repeatingTaskId
        val isExcluded = note.repeatingTaskExcluded
        if (taskId != null && !isExcluded) {
            // getOrPut creates the set for the task's first note; a second note of the same task
            // on the same date adds nothing new.
            map.getOrPut(taskId) {  hashSetOf() }.apply { add(date) }
        }
    }

    /**
     * Expands repeating tasks for the specified date range, creating instances for each occurrence.
     *
     * Steps:
     * - Iterates through each date, generating instances for tasks due on that day.
     * - Skips dates on which a note of the task already appears.
     * - Skips days before the task's lastCreated boundary.
     *
     * @param tasks Repeating tasks to evaluate and expand.
     * @param from Start date of the range.
     * @param to End date of the range.
     * @param indexed Map of task ID to dates on which notes of the task appear.
     */
    private fun expandRepeatingTasks(
        tasks: List<RepeatingTask>,
        from: LocalDate,
        to: LocalDate,
        indexed: Map<String, Set<LocalDate>>
    ): Map<LocalDate, ArrayList<SectionEntry.SectionRepeatingTask>> {
        // An empty range gives no instances, e.g. showRepeatingTasks = 0 makes the caller's end
        // today minus one day, which lies before a range that starts today.
        if (to < from) return emptyMap()

        // Keyed by the local date of the converted time, not by cursor, because the zone
        // conversion can move an occurrence onto the previous or next day.
        val repeatingTasksMap = HashMap<LocalDate, ArrayList<SectionEntry.SectionRepeatingTask>>()
        var cursor = from
        while (cursor <= to) {
            // Epoch value from startOfDayEpoch for the cursor day; a task whose lastCreated is
            // greater than it gets no instance on this day.
            val dayEndOfEpoch = cursor.startOfDayEpoch()

            tasksLoop@ for (task in tasks) {
                // Skip if lastCreated is beyond this day
                if (task.lastCreated != null && task.lastCreated > dayEndOfEpoch) continue@tasksLoop

                // A note of this task is already bucketed on this day and stands in for the
                // occurrence, so no generated instance is added; the debug log records the skip.
                val indexedDates = indexed[task.taskId]
                if (indexedDates != null && indexedDates.contains(cursor)) {
                    logDebug { "rtask instance is added for $cursor - ${task.title}" }
                    continue@tasksLoop
                }

                // getValidityForDay decides whether the task's recurrence falls on the cursor day.
                val validity = task.getValidityForDay(cursor)
                if (validity.valid) {
                    // Convert the adjusted timestamp to the device's current default timezone.
                    val adjustedTimestamp = if (task.metadata.timezone != zone) {
                        // The occurrence is built at the task's time of day in the task's own
                        // zone, then moved to the same instant in the device zone. Example: 23:00
                        // in a UTC-5 task zone on a UTC device becomes 04:00 on the following day.
                        ZonedDateTime.of(cursor, task.secondsOfDay, task.metadata.timezone)
                            .toInstant()
                            .atZone(zone)
                    } else {
                        // Same zone: no conversion is needed, and the instance stays on the cursor
                        // date.
                        ZonedDateTime.of(cursor, task.secondsOfDay, task.metadata.timezone)
                    }

                    val instance = SectionEntry.SectionRepeatingTask(
                        task = task,
                        adjustedTimestamp = adjustedTimestamp,
                    )

                    // After conversion an instance may be dated outside from..to; buildDays keeps
                    // only dates that have a bucket, and getTimelineItemsForDate reads only its
                    // target date.
                    repeatingTasksMap.getOrPut(adjustedTimestamp.toLocalDate()) { arrayListOf() }.apply { add(instance) }
                }
            }
            cursor = cursor.plusDays(1)
        }

        return repeatingTasksMap
    }

    /**
     * Creates day buckets from start to end date inclusive.
     */
    private fun createDayBuckets(startDate: LocalDate, endDate: LocalDate): List<Section> {
        // Returns one empty Section per date, both ends inclusive and in ascending order; an
        // endDate before startDate gives an empty list.
        val days = mutableListOf<Section>()
        var date = startDate
        while (date <= endDate) {
            days += Section(date, mutableListOf())
            date = date.plusDays(1)
        }
        return days
    }


    /**
     * Builds calendar day groups with timeline entries for the specified date range:
     *
     * 1. Initialize empty day buckets for startDate to endDate
     * 2. Bucket visible notes by their dates
     * 3. Bucket calendar events by their start dates, within the events limit
     * 4. Add reminders for days from today on, within the reminders limit
     * 5. Expand repeating tasks up to the repeating tasks limit and bucket the instances
     * 6. Sort each day's entries and order the days by date
     */
    private fun buildDays(data: TimelineData, config: TimelineBuildConfig): List<Section> {
        // Today is read once, so every day comparison in this build uses the same date.
        val today = LocalDate.now()
        // Spans from the start of startDate to the start of the day after endDate. As a closed
        // range both ends are included, so a note exactly at that final midnight passes the check
        // but finds no bucket.
        val timeRange = config.startDate.atStartOfDay().toZonedDateTime()..
                config.endDate.plusDays(1).atStartOfDay().toZonedDateTime()

        val days = createDayBuckets(config.startDate, config.endDate)
        // Date-to-Section lookup used to add entries, while days keeps the ascending order.
        val dayByDate = days.map { it.date to it }.toMap()

        // Task id to the dates where one of its notes was bucketed; filled by the note loop below
        // and read by expandRepeatingTasks.
        val indexedBuilder = hashMapOf<String, MutableSet<LocalDate>>()
        // Collect all single occurrences (notes + tasks)
        for (note in data.notes.notes) {
            // A note needs both a date and a timestamp. The date picks the bucket; the timestamp
            // drives the range check and supplies the local time stored on the entry.
            val anchorDate = note.timestamp?.date ?: continue
            val anchorTimestamp = note.timestamp?.timestamp ?: continue
            if (!timeRange.contains(anchorTimestamp)) continue
            if (!isNoteVisible(note, config.config, today)) continue

            // The board list is looked up in drafts by the note's list id; a note without a list,
            // or with an unknown id, gets null.
            val boardList = note.list?.listId?.let { id -> data.drafts.lists[id] }
            val localTime =  anchorTimestamp.toLocalTime()
            dayByDate[anchorDate]?.entries?.add(SectionEntry.SectionNote(note, boardList, localTime))
            // Indexed only after the note passed every filter, so a hidden note does not suppress
            // its task's generated instance for that day.
            indexNoteByDate(indexedBuilder, note, anchorDate)
        }

        // Add calendar events by their start date, within the events limit
        if (config.config.showEvents != 0) {
            // showEvents of 0 turns events off; otherwise an event is kept when its start lies in
            // the range and its start day is fewer than showEvents days from today, e.g. 3 covers
            // today through today+2.
            for (event in data.events) {
                val startTimestamp = event.start
                if (!timeRange.contains(startTimestamp)) continue

                val day = startTimestamp.toLocalDate()
                if (day.daysBetween(today) < config.config.showEvents)
                    dayByDate[day]?.entries?.add(SectionEntry.SectionEvent(event))
            }
        }

        // Add reminders
        for (day in days) {
            // Days before today give a negative difference and are skipped. showReminders = -1
            // removes the upper limit; otherwise 7 keeps today through today+6.
            val daysDiff = day.date.daysBetween(today)
            if (daysDiff < 0L ||
                config.config.showReminders != -1 && daysDiff >= config.config.showReminders
            ) continue

            // Passing today as endDate means dismissed reminders are removed only from today's
            // bucket.
            day.entries += reminderItemsFor(data.reminders, day.date, today)
        }

        // -1 expands through endDate. Otherwise expansion runs through today+N-1 inclusive, capped
        // at endDate, so with N = 7 occurrences run up to today+6. Expansion starts at startDate,
        // so past days get instances too.
        val repeatingTaskEnd = when (config.config.showRepeatingTasks) {
            -1 -> config.endDate
            else -> minOf(
                today.plusDays(config.config.showRepeatingTasks.toLong() - 1L),
                config.endDate
            )
        }

        // Add repeating tasks instances
        val repeatingTaskInstance = expandRepeatingTasks(
            tasks = data.repeatingTasks,
            from = config.startDate,
            to = repeatingTaskEnd,
            indexed = indexedBuilder
        )
        // Instances whose converted date has no bucket, such as one pushed past endDate, are
        // dropped here.
        for (day in days) {
            repeatingTaskInstance[day.date]?.let { instances ->
                day.entries += instances
            }
        }

        // Each day's list is sorted in place; buildDayEntries sorts it again before mapping.
        for (day in days) {
            sortEntries(day.entries, config.config.itemOrder)
        }

        // Buckets are ascending; dateOrderDesc reverses the days, leaving each day's entry order
        // unchanged.
        return if (config.config.dateOrderDesc) days.sortedWith { a, b -> b.date.compareTo(a.date) }
        else days.sortedWith { a, b -> a.date.compareTo(b.date) }
    }

    /**
     * Produces the Today header row, carrying the card counts from the snapshot.
     */
    private fun createNotesSection(
        notes: List<Note>,
        cardCounts: TimelineCardCounts?
    ): TimelineEntry3 {
        return TimelineEntry3.Today(empty = false, cardCounts = cardCounts)
    }

    private fun createDateHeader(date: LocalDate): TimelineEntry3 {
        // The onboarding variant of the empty state is used while the tracked session count is
        // below 3.
        val showOnboarding = AnalyticsTracker.instance.getSessionCount() < 3
        return TimelineEntry3.EmptyState(date, onboarding = showOnboarding)
    }

    private fun createCalendarItem(
        event: CalendarEventInstanceInfo,
        config: TimelineConfig,
        last: Boolean
    ): TimelineEntry3.EventInstanceEntry {
        // The same start label fills both metadata and metaTimestamp.
        val startLabel: String = event.formatStartLabel(dateTimeFormatter)

        // Only a private event with a blank calendar name shows the busy label; any other event
        // keeps its calendar name, even a blank one.
        val calendarNameOrPlaceholder = if (event.calendarName.isBlank() && event.isPrivate) {
            busyLabel
        } else {
            event.calendarName
        }

        return TimelineEntry3.EventInstanceEntry(
            startAt = event.start,
            endAt = event.end,
            calendarId = event.calendarId,
            eventId = event.eventId,
            actualStartAt = event.actualStart,
            calendarName = calendarNameOrPlaceholder,
            itemId = event.id,
            color = when {
                // With colors enabled, the event's own parsed color wins. The calendar color is
                // used when the event has no color or its parse yields null.
                !config.showCalendarEventColor -> null
                else -> event.color?.let(ColorResolver::parseColor) ?: event.calendarColor?.let(ColorResolver::parseColor)
            },
            private = event.isPrivate,
            supportsActions = event.isAllDay(),
            title = event.title,
            description = "",
            metadata = startLabel,
            metaTimestamp = startLabel,
            end = last
        )
    }

    /**
     * Returns null for a note without a timestamp unless hideIfNoTime is false. A note whose type
     * is not TASK goes through toEntry, which is why the declared type is the general
     * TimelineEntry3.
     */
    fun createNoteItem(
        note: Note,
        board: BoardListName?,
        config: TimelineConfig,
        last: Boolean,
        hideIfNoTime: Boolean = true
    ): TimelineEntry3?  {
        val resolvedTimestamp = note.timestamp?.timestamp
        if (hideIfNoTime && resolvedTimestamp == null) return null

        // A time label appears only when timestamps are shown and the note carries a time of day.
        val timestamp: String? = when {
            !config.showTimestamp -> null
            else -> {
                note.timestamp?.time?.let { dateTimeFormatter.formatLocalTime(it) }
            }
        }
        val priorityLabel = priorityLabel(note.priority)
        val checklistBadge = note.checklist?.let(::checklistSummary)
        // Only the present parts are joined, so a note with no priority and no board shows just
        // the time and the checklist badge, separated by one bullet.
        val metadataLine = listOfNotNull(
            timestamp,
            priorityLabel,
            checklistBadge,
            board?.title
        ).joinToString(" • ")

        // metaPriority pairs the label with PriorityMapper's warning flag; metaProgress always
        // carries false as its flag.
        val entry = TimelineEntry3.TaskEntry(
            noteId = note.id,
            checklistId = note.checklist?.id,
            title = note.title,
            description = if (config.showDescription) note.description else "",
            metadata = metadataLine,
            metaTimestamp = timestamp,
            metaPriority = Pair(priorityLabel, PriorityMapper.isWarning(note.priority)),
            metaProgress = Pair(checklistBadge, false),
            tags = if (config.showTags) note.tags else emptySet(),
            date = resolvedTimestamp,
            listId = note.list?.listId,
            listName = board,
            rtaskId = note.repeatingTaskId,
            hasReminder = note.reminder != null,
            end = last,
            completed = note.taskStatus == NoteStatus.DONE
        )

        // A TASK note is returned as a TaskEntry, so buildDayEntries can treat it as a
        // ChecklistHost.
        return if (note.type != NoteType.TASK) entry.toEntry() else entry
    }

    private fun createReminderItem(
        reminder: ReminderModel,
        date: LocalDate,
        config: TimelineConfig,
        last: Boolean
    ): TimelineEntry3.ReminderEntry {
        // The label is the reminder's time of day, the time it is sorted by.
        val timestamp: String = reminder.secondsOfDay.let(dateTimeFormatter::formatTime)

        // Reminder rows take the day being built as their date, since one reminder can appear on
        // several days.
        return TimelineEntry3.ReminderEntry(
            reminderId = reminder.id,
            title = reminder.title,
            description = reminder.description,
            metadata = timestamp,
            metaTimestamp = timestamp,
            tags = if (config.showTags) reminder.tags else setOf(),
            date = date,
            end = last
        )
    }

    private fun createTaskInstanceItem(
        task: RepeatingTask,
        date: LocalDate,
        time: ZonedDateTime,
        config: TimelineConfig,
        last: Boolean
    ): TimelineEntry3.RepeatingTaskEntry {
        // The label shows the time already converted to the device zone; a task defined in another
        // zone also gets the timezone label, so users know the time was shifted.
        val timestamp = if (config.showTimestamp) {
            val label = dateTimeFormatter.formatTime(time)
            if (task.metadata.timezone != zone) {
                "$label ($timezoneLabel)"
            } else label
        } else null

        val priorityLabel = priorityLabel(task.priority)
        // Only the checklist total is shown here, not the checklistSummary format that notes use.
        val checklistLabel = task.checklist?.total?.toString()
        // Unlike notes, a repeating task's metadata line stays empty unless params.metadataString
        // is set.
        val metadataLine = if (!params.metadataString) ""
            else
                listOfNotNull(
                    timestamp,
                    priorityLabel,
                    checklistLabel
                ).joinToString(" • ")


        return TimelineEntry3.RepeatingTaskEntry(
            taskId = task.taskId,
            title = task.title,
            description = if (config.showDescription) task.description else "",
            metadata = metadataLine,
            tags = if (config.showTags) task.tags else setOf(),
            metaTimestamp = timestamp,
            metaPriority = Pair(priorityLabel, PriorityMapper.isWarning(task.priority)),
            metaProgress = checklistLabel,
            date = date,
            hasReminder = task.reminder != null,
            end = last
        )
    }

    private fun isNoteVisible(note: Note, config: TimelineConfig, today: LocalDate): Boolean {
        // An undated note is never visible.
        val anchorDate = note.timestamp?.date ?: return false

        // Completed tasks visibility
        if (!config.showCompletedTasks && note.type == NoteType.TASK && note.taskStatus == NoteStatus.DONE)
            return false

        // Notes of a repeating task must be within the repeating tasks range
        if (
            config.showRepeatingTasks >= 1 &&
            note.repeatingTaskId != null &&
            !note.repeatingTaskExcluded &&
            anchorDate.daysBetween(today) >= config.showRepeatingTasks
        ) {
            // A linked, non-excluded note is hidden once its day is showRepeatingTasks or more
            // days from today, matching how far buildDays expands instances. With 7, a note on
            // today+6 stays and one on today+7 is hidden; a value of 0 or -1 skips this check.
            return false
        }

        return true
    }

    private fun sortEntries(
        list: MutableList<SectionEntry>,
        sortMode: TimelineSortMode
    ) = sorter.sort(list, sortMode)

    /**
     * Emits the rows of one day in this order: the Today row (and empty state) for today, an
     * add-task row when it comes first, the entry rows with checklist items after their notes,
     * then an add-task row when it comes last.
     */
    private fun buildDayEntries(
        date: Section,
        data: TimelineData,
        config: TimelineBuildConfig
    ): List<TimelineEntry3> {
        val entries = mutableListOf<TimelineEntry3>()
        val today = LocalDate.now()
        val entriesForDate = date.entries
        val isEmpty = entriesForDate.isEmpty()

        // Add the today section for today's date, when params request it
        if (params.addTodayItem && date.date == today) {
            // Extract Note entries from the date
            val notesToday = mutableListOf<Note>()
            // Today's notes are gathered for createNotesSection.
            for (entry in entriesForDate) {
                if (entry is SectionEntry.SectionNote) notesToday.add(entry.note)
            }

            entries.add(
                createNotesSection(
                    notes = notesToday,
                    cardCounts = data.cardCounts
                )
            )

            // The empty state follows the Today row only when today has no entries and params ask
            // for it.
            if (isEmpty && params.addEmptyState) {
                entries.add(createDateHeader(date.date))
            }
        }

        // Pending flag for today's add-task row. Under TIMESTAMP_DESC it is emitted before the
        // entries and cleared; otherwise it stays set and the row is appended at the end.
        var addTodayCreateTask = params.addTaskToday && date.date == today

        // Sort the entries of the date
        sortEntries(entriesForDate, config.config.itemOrder)
        val isLastTimestampDesc = config.config.itemOrder == TimelineSortMode.TIMESTAMP_DESC
        if (isLastTimestampDesc && addTodayCreateTask) {
            // The second argument tells whether the day has no entries.
            entries += TimelineEntry3.AddTaskToday(today, entriesForDate.isEmpty())
            addTodayCreateTask = false
        }

        // The final entry is marked last only when no add-task row follows it.
        entriesForDate.forEachIndexed { index, entry ->
            val isLastEntry = index == entriesForDate.size - 1 && !addTodayCreateTask

            when (entry) {
                is SectionEntry.SectionEvent -> entries.add(
                    createCalendarItem(
                        entry.event,
                        config.config,
                        last = isLastEntry
                    )
                )

                is SectionEntry.SectionNote -> {
                    // A note without a timestamp yields null and adds no row, so the day's list
                    // may end without a row marked last.
                    val note = createNoteItem(entry.note, entry.listName, config.config, isLastEntry)
                    if (note != null) {
                        entries += note
                        // Checklist items are placed directly after their note. checklistAdded records
                        // whether any item entries were added, which is false when checklists are
                        // hidden or the checklist is missing.
                        if (note is ChecklistHost) {
                            // Item rows are inserted right after the note row, owned by that
                            // note's id with type NOTE.
                            note.checklistId?.let { checklistId ->
                                val checklistEntries = getChecklistItems(
                                    parentId = entry.note.id,
                                    parentType = TimelineItemType.NOTE,
                                    checklistId = checklistId,
                                    checklists = data.notes.checklists,
                                    config = config
                                )
                                entries += checklistEntries
                                // Set on the entry after construction; it stays false when
                                // checklists are hidden, the checklist id is unknown or every item
                                // is filtered out.
                                note.checklistAdded = checklistEntries.isNotEmpty()
                            }
                        }
                    }
                }

                is SectionEntry.SectionReminder -> entries.add(
                    createReminderItem(
                        entry.reminder,
                        date.date,
                        config.config,
                        last = isLastEntry
                    )
                )

                is SectionEntry.SectionRepeatingTask -> entries.add(
                    createTaskInstanceItem(
                        task = entry.task,
                        date = date.date,
                        time = entry.adjustedTimestamp,
                        config = config.config,
                        last = isLastEntry
                    )
                )
            }
        }

        // Reached only when the row was not placed before the entries, i.e. for orders other than
        // TIMESTAMP_DESC.
        if (!isLastTimestampDesc && addTodayCreateTask) {
            entries += TimelineEntry3.AddTaskToday(today, true)
        }

        return entries
    }

    /**
     * metadataString selects the full checklist format; otherwise the badge is built by
     * formatCount with dateFormat.
     */
    private fun checklistSummary(metadata: ChecklistMetadata) =
        if (params.metadataString) metadata.format(context)
        else formatCount(metadata, dateFormat)

    private fun priorityLabel(priority: Priority): String? {
        // An unprioritized item gets no label, so it drops out of metadata lines and metaPriority.
        if (priority == Priority.UNPRIORITZED) return null

        return when {
            // metadataString picks the metadata label; otherwise the localized label is read
            // through the context.
            params.metadataString -> priority.getMetadataLabel()
            else -> priority.getLabel(context)
        }
    }


    /**
     * Full range view: every bucket from startDate to endDate, each with a date row unless empty
     * dates are hidden.
     */
    fun getTimelineItems(
        data: TimelineData, // snapshot
        config: TimelineBuildConfig // Configuration
    ): List<TimelineEntry3> = buildDays(data, config)
        .let { days -> buildTimelineItems(days, data, config) }

    /**
     * Builds the entries of a single day, today when [date] is null.
     * */
    fun getTimelineItemsForDate(
        data: TimelineData,
        date: LocalDate?,
        config: TimelineBuildConfig
    ): List<TimelineEntry3> {
        val today = LocalDate.now()
        val target = date?: today
        // Days from today to the target; a past target gives a negative value.
        val daysFromToday = target.daysBetween(today)
        val entries = mutableListOf<SectionEntry>()
        val indexed = hashMapOf<String, MutableSet<LocalDate>>()

        // Collect notes and mark times
        for (note in data.notes.notes) {
            // A note needs a timestamp and a date equal to target; there is no time-range check
            // here, unlike buildDays.
            val timestamp = note.timestamp?.timestamp ?: continue
            val anchorDate = note.timestamp?.date
            if (
                anchorDate == null || anchorDate != target ||
                !isNoteVisible(note, config.config, today)
            ) continue

            // Indexed before tasks are expanded, so a note of a task suppresses that task's
            // generated instance on target.
            indexNoteByDate(indexed, note, target)
            val boardList = note.list?.listId?.let { id -> data.drafts.lists[id] }
            entries.add(SectionEntry.SectionNote(note, boardList, timestamp.toLocalTime()))
        }

        // A past target gets no repeating tasks, reminders or events here, although buildDays does
        // expand tasks for past days.
        if (daysFromToday >= 0L) {
            if (config.config.showRepeatingTasks == -1 || daysFromToday < config.config.showRepeatingTasks) {
                // The day before and after are expanded too, so an occurrence moved onto target by
                // zone conversion is found; only target's list is kept.
                val oneDayBefore: LocalDate = target.minusDays(1)
                val oneDayLater: LocalDate = target.plusDays(1)
                expandRepeatingTasks(
                    tasks = data.repeatingTasks,
                    from = oneDayBefore,
                    to = oneDayLater,
                    indexed = indexed
                )[target]?.also(entries::addAll)
            }

            // Same limit as buildDays: -1 is unlimited, otherwise the target must be fewer than
            // showReminders days from today.
            if (config.config.showReminders == -1 || daysFromToday < config.config.showReminders) {
                entries.addAll(reminderItemsFor(data.reminders, target, today))
            }

            // Construct events
            if (daysFromToday < config.config.showEvents) {
                // Only events starting on target count. With showEvents of 0 or -1 none are added,
                // because daysFromToday is at least 0 on this path.
                val eventEntries = data.events
                    .filter { event -> event.start.toLocalDate() == target }
                    .map { event -> SectionEntry.SectionEvent(event) }
                entries.addAll(eventEntries)
            }
        }

        sortEntries(entries, config.config.itemOrder)

        // The Section goes straight to buildDayEntries, so the single-day view gets no date row
        // and no showEmptyDates check.
        return buildDayItems(
            Section(target, entries),
            data,
            config
        )
    }

    /**
     * Builds the timeline items, leaving out empty days other than today.
     * */
    fun getNonEmptyTimelineItems(
        data: TimelineData,
        config: TimelineBuildConfig
    ): List<TimelineEntry3> {
        val days = buildDays(data, config)
        val today = LocalDate.now()
        // Today is always kept, even when empty, so its Today row, empty state and add-task row
        // can still appear.
        val filteredDays = days.filter { it.date == today || it.entries.isNotEmpty() }

        return buildTimelineItems(filteredDays, data, config)
    }

    /**
     * Returns the item rows of one checklist, or none when checklists are hidden or the id is not
     * in checklists. Items are ordered by their order field. With completed items shown,
     * moveCompletedChecklistToBottom moves them after the uncompleted ones while each group keeps
     * its order; with completed items hidden, they are removed. Only the final row is marked last,
     * and includeCompleted is copied into showLine.
     */
    @Suppress("SameParameterValue")
    fun getChecklistItems(
        parentId: String,
        parentType: TimelineItemType,
        checklistId: String,
        checklists: Map<String, ChecklistEntry>,
        config: TimelineBuildConfig,
        includeCompleted: Boolean = true
    ): List<TimelineEntry3.ChecklistItemEntry> {
        if (!config.config.showChecklists) return emptyList()

        val checklist = checklists[checklistId] ?: return emptyList()

        var items = checklist.items.sortedBy { item -> item.order }
        if (config.config.showCompletedChecklists) {
            if (config.moveCompletedChecklistToBottom) {
                val uncompleted = items.filter { item -> !item.completed }
                val completed = items.filter { item -> item.completed }
                // Both filters keep the sortedBy order, so each group is still ordered by order.
                items = uncompleted + completed
            }
        } else {
            items = items.filter { item -> !item.completed }
        }

        // Construct the entries
        return items.mapIndexed { index, item ->
            TimelineEntry3.ChecklistItemEntry(
                itemId = item.id,
                listId = item.listId,
                parentId = parentId,
                parentType = parentType,
                title = item.title,
                completed = item.completed,
                showLine = includeCompleted,
                last = index == items.size - 1
            )
        }
    }

    private fun buildTimelineItems(
        days: List<Section>, // calendar groups
        data: TimelineData, // snapshot
        config: TimelineBuildConfig // Configuration
    ): List<TimelineEntry3> = buildList {
        // A day whose rows are empty is left out entirely unless showEmptyDates is set; otherwise
        // its date row comes first, followed by its rows.
        days.forEach { entriesForDay ->
            val dayzEntries = buildDayEntries(entriesForDay, data, config)

            // Add date item if day has entries OR empty dates should be shown
            if (dayzEntries.isNotEmpty() || config.config.showEmptyDates) {
                // shortDate from params selects the date row's format.
                add(createDateItem(entriesForDay.date, params.shortDate))
                addAll(dayzEntries)
            }
        }
    }

    /**
     * Single-day path: only the day's rows, with no date row.
     */
    private fun buildDayItems(
        d: Section, data: TimelineData, config: TimelineBuildConfig
    ): List<TimelineEntry3> = buildDayEntries(d, data, config)

    /**
     * Builds the items of a timeline state: the selected day (today when none) in day view,
     * otherwise every day of the loaded range.
     */
    fun build(state: TimelineState, preferences: AppPreferences): List<TimelineEntry3> {
        // Deleted notes are removed first, so none of the build steps sees them.
        val data = TimelineData(
            notes = state.notes.removeDeleted(),
            drafts = state.drafts,
            reminders = state.reminders,
            events = state.events,
            repeatingTasks = state.repeatingTasks,
            datesToKeep = listOfNotNull(state.startDate, state.endDate, state.selectedDate),
            cardCounts = state.cardCounts
        )
        // moveCompletedChecklistToBottom comes from app preferences, not from the timeline config,
        // and is read on every build.
        val config = TimelineBuildConfig(
            startDate = state.startDate,
            endDate = state.endDate,
            config = state.config,
            moveCompletedChecklistToBottom = preferences.isMoveCompletedChecklistItemsToBottom()
        )
        // Day view shows one day, today when selectedDate is null; otherwise the whole loaded
        // range is built.
        return if (state.dayView) {
            getTimelineItemsForDate(data, state.selectedDate, config)
        } else {
            getTimelineItems(data, config)
        }
    }
}

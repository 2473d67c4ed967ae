/*
 * Supplies the rows of a home-screen app widget's list, one factory per widget id. onCreate starts
 * a worker thread, reads the widget's configuration, obtains the DAOs and repositories, and
 * subscribes to two bus keys. Each onDataSetChanged rebuilds `items` for the widget's mode: a
 * dated timeline assembled by TimelineBuilder from notes, board lists, reminders and calendar
 * events, or a headed list of unplanned tasks or notes. getViewAt turns each entry into
 * RemoteViews through a type-specific builder. After each reload, a delayed task on the worker
 * scrolls the list to today's entries, at most once per calendar day.
 */
package com.galnezo.reminderlist.features.appwidgets

import android.Manifest
import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.view.ContextThemeWrapper
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.content.ContextCompat
import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.DeepLinkRouter
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.db.dao.BoardListDao
import com.galnezo.reminderlist.core.db.dao.ReminderDao
import com.galnezo.reminderlist.core.db.repository.CalendarRepository
import com.galnezo.reminderlist.core.db.repository.ChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbCalendarRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.DbReminderRepository
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.core.db.repository.NoteQueryParams
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.db.repository.ReminderRepository
import com.galnezo.reminderlist.core.db.repository.TagRepository
import com.galnezo.reminderlist.features.appwidgets.configure.WidgetConfigurationState
import com.galnezo.reminderlist.features.appwidgets.itemviews.BaseItemBuilder
import com.galnezo.reminderlist.features.appwidgets.itemviews.ChecklistItemBuilder
import com.galnezo.reminderlist.features.appwidgets.itemviews.DateItemBuilder
import com.galnezo.reminderlist.features.appwidgets.itemviews.EventItemBuilder
import com.galnezo.reminderlist.features.appwidgets.itemviews.HeaderItemBuilder
import com.galnezo.reminderlist.features.appwidgets.itemviews.ReminderItemBuilder
import com.galnezo.reminderlist.features.appwidgets.itemviews.TaskItemBuilder
import com.galnezo.reminderlist.features.appwidgets.itemviews.TimelineItemBuilder
import com.galnezo.reminderlist.features.appwidgets.itemviews.TodayItemBuilder
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.calendar.sync.CalendarEventInstanceInfo
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.unplanned.SortOrder
import com.galnezo.reminderlist.features.note.unplanned.sortWithOrder
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.reminders.toModel
import com.galnezo.reminderlist.features.tags.colors.TagChipStyler
import com.galnezo.reminderlist.features.timeline.TimelineReminders as DayReminders
import com.galnezo.reminderlist.features.timeline.TimelineDrafts
import com.galnezo.reminderlist.features.timeline.TimelineEntry
import com.galnezo.reminderlist.features.timeline.TimelineEntry3
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.BasicHeader as BasicHeaderEntry
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.ChecklistItemEntry
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.Date as DateEntry
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.EventInstanceEntry
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.Entry as NoteEntry
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.ReminderEntry
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.TaskEntry
import com.galnezo.reminderlist.features.timeline.TimelineEntry3.Today as TodayEntry
import com.galnezo.reminderlist.features.timeline.TimelineItemType
import com.galnezo.reminderlist.features.timeline.TimelineNotes
import com.galnezo.reminderlist.features.timeline.TimelineParams
import com.galnezo.reminderlist.features.timeline.configuration.TimelineConfig
import com.galnezo.reminderlist.features.timeline.adapter.TimelineBuildConfig
import com.galnezo.reminderlist.features.timeline.adapter.TimelineBuilder
import com.galnezo.reminderlist.features.timeline.adapter.TimelineData
import com.galnezo.reminderlist.features.timeline.repository.toEntryMap
import com.galnezo.reminderlist.features.timeline.startOfDayEpoch
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.getLocale
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.toDateTime
import com.galnezo.reminderlist.util.withDefaultZone
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * appWidgetId keys every settings lookup, is matched against bus payloads, and is the widget that
 * partiallyUpdateAppWidget targets.
 */
class TimelineRemoteViewsFactory(
    private val appContext: Context,
    private val appWidgetId: Int
) : RemoteViewsService.RemoteViewsFactory {
    private val appPrefs = DateFormatter.create(appContext)
    /**
     * Shared by the timeline and unplanned modes; the params request a Today entry, and
     * updateScrollPosition always counts any TodayEntry as a scroll target.
     */
    private val itemBuilder = TimelineBuilder(
        appContext,
        appPrefs,
        TimelineParams(
            addTodayItem = true,
            addTaskToday = false,
            metadataString = true
        )
    )

    init {
        LocalDate.now()
    }

    private val settingsRepository: SettingsPreferences = SettingsPreferences(appContext)
    /**
     * Holds the mode of the last data load; onDataSetChanged compares it with the stored mode to
     * tell when the list changed kind.
     */
    private var viewMode = settingsRepository.getAppWidgetMode(appWidgetId)
    /**
     * Replaced as a whole in onDataSetChanged and read by getCount, getViewAt and getItemId; a
     * mode with no branch there leaves the previous list in place.
     */
    private var items: List<TimelineEntry3> = emptyList()
    /**
     * These lateinit fields are first set by loadConfiguration from onCreate; reading them before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var tagColorHelper: TagChipStyler
    private lateinit var theme: WidgetThemeColors
    private lateinit var fontScale: FontScale
    /**
     * startDate and endDate are relative to the day loadConfiguration last ran, so they move
     * forward on each reload.
     */
    private lateinit var startDate: LocalDate
    private lateinit var endDate: LocalDate
    /**
     * The day on which the scroll position was last applied; null makes the next
     * updateScrollPosition run even if it already ran today.
     */
    private var lastRenderedDate: LocalDate? = null
    /**
     * Set in onCreate; while any is null, the loader that needs it returns an empty result instead
     * of failing.
     */
    private var boardDao: BoardListDao? = null
    private var reminderDao: ReminderDao? = null
    private var reminderUserActionDao: ReminderRepository? = null
    private var checklistDao: ChecklistRepository? = null
    private var calendarDao: CalendarRepository? = null
    private var timelinePrefsDao: TagRepository? = null
    private var noteDao: NoteRepository? = null
    /**
     * Recreated in onCreate and nulled in onDestroy; work posted through the `?.` calls is
     * silently skipped while the handler is null.
     */
    private var workerHandler: Handler? = null
    private var workerThread: HandlerThread? = null
    /**
     * Holds what the bus subscriptions return; each stored function is run once in onDestroy, or
     * in onCreate before new subscriptions are added, and the list is then cleared.
     */
    private val pendingCallbacks = mutableListOf<() -> Unit>()
    /**
     * Maps every board list by id to its title and color; if two lists share an id, `associate`
     * keeps the last one. No board DAO gives empty drafts.
     */
    private fun buildBoardData(): TimelineDrafts {
        val boardLists = boardDao?.allLists ?: return TimelineDrafts()
        val listMap =
            boardLists.associate { list ->
                list.id to BoardListName(
                    list.id,
                    list.title,
                    list.color
                )
            }
        return TimelineDrafts(listMap)
    }

    /**
     * Returns events only when all three gates pass: the calendar add-on check, the user's sync
     * setting and the READ_CALENDAR grant. Otherwise it returns an empty list, and the permission
     * check keeps a revoked grant from reaching the query.
     */
    private fun loadCalendarEvents(end: ZonedDateTime, config: TimelineConfig): List<CalendarEventInstanceInfo> {
        val calendarDao = calendarDao ?: return emptyList()
        // showEvents is an Int flag in which 0 turns events off.
        if (config.showEvents == 0) return emptyList()
        val appContextCheck = PurchaseValidator.PurchaseValidatorFactory.create(appContext).checkPurchased(AddOnDialog.CALENDAR, false)
        val userPref = SettingsPreferences.settings.isCalendarSyncEnabled()
        val permissionGranted = ContextCompat.checkSelfPermission(
            ReflogApp.requireInstance(),
            Manifest.permission.READ_CALENDAR
        ) == PackageManager.PERMISSION_GRANTED

        val isCalendarEnabled = appContextCheck && userPref && permissionGranted

        return if (isCalendarEnabled) {
            // Events start from the beginning of today, not from startDate. With a range reaching
            // two days back, notes from those days appear but their events do not.
            val fromLocal = LocalDate.now().atStartOfDay()
            calendarDao.getEventsInRange(fromLocal.withDefaultZone(), end)
        } else {
            emptyList()
        }
    }


    /**
     * Queries notes whose timestamps fall between start and end. It narrows to tasks when
     * showNotes is off and to pending items when showCompletedChecklists is off, then attaches
     * checklist rows keyed by checklist.
     */
    private fun loadNoteData(
        start: ZonedDateTime, end: ZonedDateTime, config: TimelineConfig
    ): TimelineNotes {
        val noteDao = noteDao ?: return TimelineNotes()
        val filteredNotes = noteDao.loadFilteredNotes(
            NoteQueryParams.TimedQueryParams.TimestampRangeParams(
                startTimestamp = start.toEpochSecond(),
                endTimestamp = end.toEpochSecond(),
                isTasksOnly = !config.showNotes,
                isPendingOnly = !config.showCompletedChecklists
            )
        )
        // Only notes that carry a checklist contribute an id.
        val checklistIds = filteredNotes.mapNotNull { it.checklist?.id }
        val itemEntryMap =
            if (config.showChecklists) {
                // This `return` leaves loadNoteData itself, giving the notes without any checklist
                // rows when the checklist repository is missing.
                val checklistDao = checklistDao ?: return TimelineNotes(
                    filteredNotes,
                    emptyMap()
                )

                val items = checklistDao.loadItemsList(checklistIds)
                // A null result from the repository becomes an empty map.
                items?.toEntryMap().orEmpty()
            } else {
                emptyMap()
            }
        return TimelineNotes(filteredNotes, itemEntryMap)
    }

    /**
     * Needs all three repositories plus showReminders being non-zero; any missing piece yields
     * empty reminders.
     */
    private fun loadReminderItems(config: TimelineConfig): DayReminders {
        if (config.showReminders == 0) return DayReminders()
        val reminderDao = reminderDao ?: return DayReminders()
        val userActionDao = reminderUserActionDao ?: return DayReminders()
        val timelinePrefsDao = timelinePrefsDao ?: return DayReminders()

        // The latest user action per reminder travels alongside the reminders into the timeline
        // data.
        val reminderStates = userActionDao.getLatestUserActions()

        // Every reminder is loaded and converted, then filtered in memory to those both shown in
        // the timeline and enabled.
        val allReminders = reminderDao.findAll().map { it.toModel() }
        val filteredReminders = allReminders
            .filter { it.showInTimeline && it.enabled }

        val remindersWithTags = if (config.showTags) {
            val reminderIds = filteredReminders.map { it.id }
            // Tags are fetched in one batch for all remaining reminder ids.
            val tagMap = timelinePrefsDao.loadBookmarkMiniTags(ids = reminderIds)

            filteredReminders.map { reminder ->
                val tags = tagMap[reminder.id]
                // A reminder missing from the tag map keeps its own tags unchanged.
                if (tags == null) reminder else reminder.copy(tags = tags)
            }
        } else {
            filteredReminders
        }

        return DayReminders(remindersWithTags, reminderStates)
    }

    /**
     * Lists notes that belong to no list, newest created first, under a header whose link opens
     * the unplanned-notes screen.
     */
    private fun loadUnplannedNotes(config: TimelineBuildConfig): List<TimelineEntry3> {
        val noteDao = noteDao ?: return emptyList()
        val allUnplannedNotes = noteDao.loadFilteredNotes(params = NoteQueryParams.NotesWithoutListParams)
        val sortedNotes = allUnplannedNotes.sortWithOrder(
            sortMode = SortOrder.CREATED_DESC, locale = appContext.getLocale()
        )
        // The fixed _id 4001 differs from the tasks header's 4000.
        val headerName = BasicHeaderEntry(
            _id = 4001L,
            header = R.string.unplanned_notes_screen_name.fromResource(),
            navDeeplink = DeepLinkRouter.buildDeepLink("unplanned_notes")
        )
        return buildUnplannedItems(sortedNotes, headerName, config)
    }

    /**
     * Same flow as loadUnplannedNotes, but the query asks for unplanned tasks with completedTasks
     * = false.
     */
    private fun loadUnplannedTasks(config: TimelineBuildConfig): List<TimelineEntry3> {
        val noteDao = noteDao ?: return emptyList()
        val allUnplannedTasks =
            noteDao.loadFilteredNotes(params = NoteQueryParams.UnplannedTasks(completedTasks = false))
        val sortedTasks = allUnplannedTasks.sortWithOrder(
            sortMode = SortOrder.CREATED_DESC, locale = appContext.getLocale()
        )
        val headerName = BasicHeaderEntry(
            _id = 4000L,
            header = R.string.unplanned_tasks_screen_name.fromResource(),
            navDeeplink = DeepLinkRouter.buildDeepLink("unplanned_tasks")
        )
        return buildUnplannedItems(sortedTasks, headerName, config)
    }

    /**
     * Produces the header followed by one row per note, with each note's checklist rows placed
     * directly after it. An empty input returns an empty list, so no lone header is shown.
     */
    private fun buildUnplannedItems(
        unplannedItems: List<Note2>,
        headerName: BasicHeaderEntry,
        config: TimelineBuildConfig
    ): List<TimelineEntry3> {
        if (unplannedItems.isEmpty()) return emptyList()

        val timelineConfig = config.config
        val checklistIds = unplannedItems.mapNotNull { it.checklist?.id }
        // Checklist items are loaded only when the timeline config enables checklists; a missing
        // repository or a null result gives an empty map.
        val itemEntryMap = if (timelineConfig.showChecklists) {
            val repo = checklistDao
            repo?.loadItemsList(checklistIds)?.toEntryMap().orEmpty()
        } else {
            emptyMap()
        }

        val result = mutableListOf<TimelineEntry3>()
        // The header row leads the list; its link opens the mode's screen in the app.
        result.add(headerName)
        for (note in unplannedItems) {
            // board is null and hideIfNoTime is false, so notes are built even though they have no
            // list or time.
            val item = itemBuilder.createNoteItem(
                note = note,
                board = null,
                config = timelineConfig,
                last = true,
                hideIfNoTime = false
            )
            // The builder may reject a note; it is logged and left out rather than ending the
            // loop.
            if (item == null) {
                logDebug { "unplanned task item converted to null" }
                continue
            }
            result.add(item)
            // Only TimelineEntry results with a non-null label get children, and the label is
            // passed as the checklist id for the lookup.
            if (item is TimelineEntry) {
                val header = item.label ?: continue
                val childItems = itemBuilder.getChecklistItems(
                    parentId = note.id,
                    parentType = TimelineItemType.NOTE,
                    checklistId = header,
                    checklists = itemEntryMap,
                    config = config
                )
                result.addAll(childItems)
            }
        }
        // Returns a read-only copy of the mutable list.
        return result.toList()
    }

    /**
     * Scrolls the widget list to the middle of the entries dated today. It collects the indices of
     * Date, Note, Task and Reminder entries whose date is today plus every TodayEntry, and sorts
     * them. It then applies only the scroll position through a partial update. It returns at once
     * if it already ran today.
     */
    private fun updateScrollPosition(views: RemoteViews) {
        val today = LocalDate.now()
        if (lastRenderedDate == today) return
        val appWidgetManager = AppWidgetManager.getInstance(appContext)
        val entries = buildList {
            for (entry in items.withIndex()) {
                when (entry.value) {
                    is DateEntry -> if ((entry.value as DateEntry).date == today) add(entry.index)
                    is NoteEntry -> if ((entry.value as NoteEntry).date?.toLocalDate() == today) add(
                        entry.index
                    )

                    is TaskEntry -> if ((entry.value as TaskEntry).date?.toLocalDate() == today) add(
                        entry.index
                    )

                    is ReminderEntry -> if ((entry.value as ReminderEntry).date == today) add(entry.index)
                    is TodayEntry -> add(entry.index)
                    else -> {}
                }
            }
        }.sorted()

        // Picks the middle index: for matches at 4, 5, 6 and 7, size 4 / 2 = 2 selects position 6;
        // a single match at 3 selects 3. No matches gives null and no scroll.
        val posToShow = entries.getOrNull(entries.size / 2)
        if (posToShow != null) {
            views.setScrollPosition(R.id.timeline, posToShow)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
        }
        // Recorded even when nothing matched, so an empty day is not retried until
        // lastRenderedDate is reset.
        lastRenderedDate = today
    }

    /**
     * Reads the widget's saved state, resolves colors from its theme style, and derives the date
     * window relative to today. For example, dateRangeFrom 2 and dateRangeTo 5 give two days ago
     * through five days ahead.
     */
    private fun loadConfiguration(): WidgetConfigurationState {
        val configurationState = WidgetConfigurationState.fromPreferences(appWidgetId, settingsRepository)
        val widgetTheme = configurationState.theme.let {
            // Wrapping the app context in the widget's style lets WidgetThemeColors resolve
            // attributes from that theme rather than the app's.
            val context = ContextThemeWrapper(appContext, it.styleRes)
            WidgetThemeColors(appContext, context.theme)
        }
        theme = widgetTheme
        fontScale = configurationState.fontScale
        tagColorHelper = TagChipStyler(appContext)
        val today = LocalDate.now()
        startDate = today.minusDays(configurationState.dateRangeFrom.toLong())
        endDate = today.plusDays(configurationState.dateRangeTo.toLong())
        return configurationState
    }

    /**
     * The order matters. The old thread is stopped and a new one started before loadConfiguration
     * fills the lateinit fields getViewAt needs. The repositories are set before any load, and
     * stale stored callbacks run before the new subscriptions are added.
     */
    override fun onCreate() {
        // Quits a thread left from an earlier onCreate on this same instance.
        workerThread?.quitSafely()
        val workerThread = HandlerThread("TimelineRemoteViewsService-Worker").apply { start() }
        this.workerThread = workerThread
        workerHandler = Handler(workerThread.looper)
        loadConfiguration()
        reminderDao = ReflogApp.getAppDatabase().reminderDao()
        boardDao = ReflogApp.getAppDatabase().boardListDao()
        reminderUserActionDao = DbReminderRepository.getInstance()
        checklistDao = DbChecklistRepository.getInstance()
        calendarDao = DbCalendarRepository.getInstance()
        timelinePrefsDao = DbTagRepository.getInstance()
        noteDao = DbNoteRepository.getInstance()
        // Forces the first data load after creation to apply the scroll.
        lastRenderedDate = null
        // Runs whatever earlier subscriptions left here before new entries are added, so only this
        // call's two entries remain afterwards.
        if (pendingCallbacks.isNotEmpty()) {
            pendingCallbacks.forEach { it.invoke() }
            pendingCallbacks.clear()
        }
        // For an Int payload equal to this widget's id, the worker clears lastRenderedDate and
        // then requests a refresh, so the next reload scrolls to today again. cancelResult runs
        // for every Int payload, whether or not it matched this widget.
        val scrollBus = ResultBus.defaultBus()
        pendingCallbacks.add(
            scrollBus.subscribe("scroll_today") { result ->
                if (result is Int) {
                    if (appWidgetId == result) {
                        workerHandler?.post {
                            lastRenderedDate = null
                            LocalDate.now()
                            AppWidgetManager.getInstance(appContext).notifyTimelineChanges(
                                appContext,
                            )
                        }
                    }
                    scrollBus.cancelResult("scroll_today")
                }
            },
        )
        // Unlike scroll_today, this requests the refresh without going through the worker and
        // leaves lastRenderedDate alone, so the scroll is not reapplied on the same day.
        val refreshBus = ResultBus.defaultBus()
        pendingCallbacks.add(
            refreshBus.subscribe("reload") { result ->
                if (result is Int) {
                    if (appWidgetId == result) {
                        // Asks the host to refresh this factory's data through onDataSetChanged.
                        AppWidgetManager.getInstance(appContext).notifyTimelineChanges(
                            appContext,
                        )
                    }
                    refreshBus.cancelResult("reload")
                }
            },
        )
    }

    /**
     * Reloads the configuration on every call, so theme, font scale and the today-relative window
     * follow setting changes and day rollover.
     */
    @SuppressLint("CheckResult")
    override fun onDataSetChanged() {
        loadConfiguration()
        val config =
            settingsRepository
                .getWidgetTimelineConfig(appWidgetId)
                .copy(showEmptyDates = false)
        val dateFrom = startDate
        val start = dateFrom.startOfDayEpoch().toDateTime()
        val dateTo = endDate
        // The end is the start of the day after endDate, so endDate is covered in full; the
        // calendar query uses the same end.
        val end = dateTo.plusDays(1L).startOfDayEpoch().toDateTime()
        val ordering = settingsRepository.isMoveCompletedChecklistItemsToBottom
        val buildConfig = TimelineBuildConfig(dateFrom, dateTo, config, ordering)
        val appWidgetMode = settingsRepository.getAppWidgetMode(appWidgetId)
        // The mode is read fresh each time rather than taken from viewMode.
        when (appWidgetMode) {
            WidgetMode.TIMELINE -> {
                items =
                    itemBuilder.getNonEmptyTimelineItems(
                        TimelineData(
                            notes = loadNoteData(start, end, config),
                            drafts = buildBoardData(),
                            reminders = loadReminderItems(config),
                            events = loadCalendarEvents(end, config),
                            repeatingTasks = emptyList(),
                            datesToKeep = emptyList(),
                            cardCounts = null
                        ),
                        buildConfig
                    )
            }

            WidgetMode.UNPLANNED_TASKS -> {
                items = loadUnplannedTasks(buildConfig)
            }

            WidgetMode.UNPLANNED_NOTES -> {
                items = loadUnplannedNotes(buildConfig)
            }

            else -> {
                /*do nothing*/
            }
        }
        // A switch of mode resets lastRenderedDate, so the new list is scrolled even if the old
        // one already was today.
        if (appWidgetMode != viewMode) {
            lastRenderedDate = null
            viewMode = appWidgetMode
        }
        // A fresh base-layout RemoteViews that carries nothing but the scroll position into the
        // partial update.
        val views = RemoteViews(appContext.packageName, R.layout.appwidget_base_layout)
        // Runs 200 ms later on the worker; with no handler, before onCreate or after onDestroy, no
        // scroll is scheduled.
        workerHandler?.postDelayed(
            {
                updateScrollPosition(views)
            },
            200,
        )
    }

    /**
     * quitSafely lets messages that are already due finish but drops pending delayed ones, so a
     * scroll posted within the last 200 ms may never run. The stored subscription functions are
     * run and cleared here as in onCreate.
     */
    override fun onDestroy() {
        lastRenderedDate = null
        workerThread?.quitSafely()
        workerThread = null
        workerHandler = null
        if (pendingCallbacks.isNotEmpty()) {
            pendingCallbacks.forEach { it.invoke() }
            pendingCallbacks.clear()
        }
    }

    override fun getCount(): Int = items.size

    /**
     * Out-of-range positions and unknown entry types give null. Every other entry gets a builder
     * matching its type, and the widget's font scale is applied to the built views.
     */
    override fun getViewAt(position: Int): RemoteViews? {
        if (position < 0 || position >= items.size) return null
        val item = items[position]
        val builder: BaseItemBuilder? =
            when (item) {
                is TodayEntry ->
                    TodayItemBuilder(
                        appContext = appContext,
                        theme = theme,
                        item = item,
                    )

                is DateEntry ->
                    DateItemBuilder(
                        appContext = appContext,
                        theme = theme,
                        item = item,
                    )

                is NoteEntry ->
                    TimelineItemBuilder(
                        appContext = appContext,
                        theme = theme,
                        tagColorHelper = tagColorHelper,
                        item = item,
                    )

                is TaskEntry ->
                    TaskItemBuilder(
                        appContext = appContext,
                        theme = theme,
                        tagColorHelper = tagColorHelper,
                        item = item,
                    )

                is ReminderEntry ->
                    ReminderItemBuilder(
                        appContext = appContext,
                        theme = theme,
                        tagColorHelper = tagColorHelper,
                        item = item,
                    )

                is EventInstanceEntry ->
                    EventItemBuilder(
                        appContext = appContext,
                        theme = theme,
                        tagColorHelper = tagColorHelper,
                        item = item,
                    )

                is ChecklistItemEntry ->
                    ChecklistItemBuilder(
                        appContext = appContext,
                        theme = theme,
                        item = item,
                    )

                is BasicHeaderEntry ->
                    HeaderItemBuilder(
                        appContext = appContext,
                        theme = theme,
                        item = item,
                    )

                else -> {
                    logInfo { "Unsupported item type: $item" }
                    null
                }
            }
        if (builder != null) {
            val views = builder.build()
            builder.applyScale(views, fontScale)
            return views
        }
        return null
    }
    /**
     * Returning null leaves the host to show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null

    /**
     * Matches the eight entry types that getViewAt has builders for.
     */
    override fun getViewTypeCount(): Int = 8

    /**
     * An out-of-range position yields -1. hasStableIds being true relies on each entry's key
     * staying the same for that entry across reloads.
     */
    override fun getItemId(position: Int): Long = items.getOrNull(position)?.key ?: -1L

    override fun hasStableIds(): Boolean = true
}

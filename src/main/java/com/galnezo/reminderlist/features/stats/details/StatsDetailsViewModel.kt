/*
 * Turns completed-task counts into a timeline chart and a per-tag pie chart for a date range, and
 * keeps that range in preferences. A ReloadAction sets the theme and first day of week, then on
 * the first load restores the saved range. A SetRangeAction saves a new range. Both paths end in
 * reloadData, which picks daily, weekly or monthly buckets from the span length and widens the
 * bounds to whole buckets. It then queries the repository inside runIo and publishes one new
 * state.
 */
package com.galnezo.reminderlist.features.stats.details

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieEntry
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.features.settings.themes.ThemeColors
import com.galnezo.reminderlist.features.stats.charts.ChartData
import com.galnezo.reminderlist.features.stats.charts.PieChartModel
import com.galnezo.reminderlist.settings.prefs.AppPreferences
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.dateIntOrNull
import com.galnezo.reminderlist.util.daysBetween
import com.galnezo.reminderlist.util.endOfMonth
import com.galnezo.reminderlist.util.endOfWeek
import com.galnezo.reminderlist.util.getLocale
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.startOfMonth
import com.galnezo.reminderlist.util.startOfWeek
import app.theme.fromCharSequence
import app.theme.fromResource
import app.theme.ColorResolver.parseColor
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

internal class StatsDetailsViewModel(

) : StateViewModel<StatsDetailsState>(
    state = StatsDetailsState()
) {

    /**
     * Null until the first ReloadAction; while it is null, buildTagsChart returns null and
     * state.tagsChart stays null.
     */
    private var theme: ThemeColors? = null
    /**
     * Sets where weeks start, both for weekly bounds and buckets and for StatsRange.fromMode;
     * replaced on each ReloadAction.
     */
    private var firstDayOfWeek: DayOfWeek = DayOfWeek.MONDAY
    /**
     * Fetched again on each ReloadAction; the monthly and weekly bucket labels call
     * DateFormatter.getInstance() directly instead.
     */
    private var dateFormatter: DateFormatter = DateFormatter.getInstance()
    private val preferences: AppPreferences = SettingsPreferences.settings
    private val repository: NoteRepository = DbNoteRepository.getInstance()

    /**
     * Widens the span to whole buckets, so the repository query covers every day the chart
     * builders walk. DAILY keeps it as is, WEEKLY stretches it to week bounds and MONTHLY to month
     * bounds.
     */
    private fun periodBounds(from: LocalDate, to: LocalDate, period: ChartPeriod): Pair<LocalDate, LocalDate> {
        return when (period) {
            ChartPeriod.DAILY -> from to to
            ChartPeriod.WEEKLY -> Pair(from.startOfWeek(firstDayOfWeek), to.endOfWeek(firstDayOfWeek))
            ChartPeriod.MONTHLY -> Pair(from.startOfMonth(), to.endOfMonth())
        }
    }

    /**
     * Builds the caption shown with both charts. The start date drops the year, or the year and
     * month, when the end date repeats them.
     */
    private fun formatRangeLabel(period: ChartPeriod, from: LocalDate, to: LocalDate): String {
        return when (period) {
            ChartPeriod.MONTHLY -> {
                if (from.year == to.year) {
                    "${dateFormatter.formatShortMonth(from)} - ${dateFormatter.formatShortMonthYear(to)}"
                } else {
                    "${dateFormatter.formatShortMonthYear(from)} - ${dateFormatter.formatShortMonthYear(to)}"
                }
            }

            ChartPeriod.WEEKLY, ChartPeriod.DAILY -> {
                if (from.year == to.year) {
                    // Same month too: the start shows only its day of month, because the full end
                    // date supplies the month and year.
                    if (from.monthValue == to.monthValue) {
                        "${dateFormatter.formatDayOfMonth(from)} - " +
                            dateFormatter.formatFullDate(to)
                    } else {
                        dateFormatter.formatMonthDay(from) +
                            " - " + dateFormatter.formatShortDate(to)
                    }
                } else {
                    "${dateFormatter.formatShortDate(from)} - ${dateFormatter.formatShortDate(to)}"
                }
            }
        }
    }

    /**
     * Runs on every ReloadAction and always refreshes the formatter, first day of week and theme.
     * It loads data only while state is not yet initialized, so later calls just update these
     * fields for the next range change.
     */
    private fun initialize(firstDayOfWeek: DayOfWeek, theme: ThemeColors) {
        dateFormatter = DateFormatter.getInstance()
        this.firstDayOfWeek = firstDayOfWeek
        this.theme = theme
        val saved = state

        if (saved.initialized) return

        // The mode code is the one written by updateRange; when nothing is stored, the fallback
        // value goes to dateRangeOf unchanged.
        val mode = dateRangeOf(preferences.getInt("stats_range_mode", 2))

        // Only CUSTOM restores explicit dates. Any other mode rebuilds its range through
        // StatsRange.fromMode and ignores the stored start and end.
        val range: StatsRange = if (mode == DateRange.CUSTOM) {
            // Restore custom range from stored epoch-day values
            val startDay = dateIntOrNull(preferences.getInt("stats_date_range_start", 0))
            val endDay = dateIntOrNull(preferences.getInt("stats_date_range_end", 0))

            // If dateIntOrNull rejects either stored day, the whole custom range falls back to
            // LAST_15DAYS, and that fallback is not written back to preferences.
            if (startDay != null && endDay != null) {
                StatsRange(
                    DateRange.CUSTOM,
                    LocalDate.ofEpochDay(startDay.toLong()),
                    LocalDate.ofEpochDay(endDay.toLong())
                )
            } else {
                StatsRange.fromMode(DateRange.LAST_15DAYS, this.firstDayOfWeek)
            }
        } else {
            StatsRange.fromMode(mode, this.firstDayOfWeek)
        }

        // The range reaches state only when the asynchronous load finishes, not here.
        reloadData(range)
    }

    /**
     * Plots one point per day from from to to inclusive: x is the day index, the LocalDate is the
     * entry data, and days missing from counts plot as 0. Example: counts {day1: 2, day3: 1} over
     * three days give y values 2, 0, 1 and the running totals 2, 2, 3.
     */
    private fun buildDailyChart(
        from: LocalDate,
        to: LocalDate,
        counts: Map<LocalDate, Int>,
        cumulative: Boolean
    ): ChartData {
        val labels = mutableListOf<String>()

        var entries: MutableList<Entry> = mutableListOf()
        var entries2: MutableList<Entry> = mutableListOf()

        var i = 0

        var total = 0

        ReflogApp.requireInstance().getLocale()
        var currentDate = from
        while (currentDate <= to) {
            val c = counts[currentDate] ?: 0

            total += c

            entries.add(
                Entry(
                    i.toFloat(),
                    c.toFloat(),
                    currentDate
                )
            )

            entries2.add(
                Entry(
                    i.toFloat(),
                    total.toFloat(),
                    currentDate
                )
            )

            // One weekday label per entry, so xLabels[i] belongs to the entry with x = i.
            labels.add(dateFormatter.formatShortWeekday(currentDate))

            currentDate = currentDate.plusDays(1)
            i++
        }

        // When not cumulative, the per-day list replaces the running totals, and entries and
        // combinedEntries then hold that same list.
        if (!cumulative) {
            entries2 = entries
        }

        val label = formatRangeLabel(ChartPeriod.DAILY, from, to)

        return ChartData(
            entries = entries2,
            combinedEntries = entries2,
            xLabels = labels,
            chartPeriod = ChartPeriod.DAILY,
            chartLabel = fromResource(R.string.generic_tasks_completed),
            axisLabel = fromCharSequence(""),
            periodLabel = fromCharSequence(label)
        )
    }

    /**
     * Walks each day from the start of from's month to the end of to's month and sums counts into
     * one bucket per month. entries holds each month's own sum and entries2 the running total.
     * Example: January 3 and February 2 give 3, 2, or 3, 5 when cumulative.
     */
    private fun buildMonthlyChart(
        from: LocalDate,
        to: LocalDate,
        counts: Map<LocalDate, Int>,
        cumulative: Boolean
    ): ChartData {
        val labels = mutableListOf<String>()
        val entries = mutableListOf<Entry>()
        val entries2 = mutableListOf<Entry>()

        var i = 0
        // Running total across all months; it is never reset.
        var count = 0
        var current = 0

        var currentDate = from.startOfMonth()
        var monthLabelStart = currentDate
        val endDate = to.endOfMonth()
        while (currentDate <= endDate) {
            val c = counts[currentDate] ?: 0

            current += c
            count += c

            // The date moves forward before the month check, so the last day of a month closes its
            // bucket in the same pass. When endDate is a month's last day, the final month closes
            // as well.
            currentDate = currentDate.plusDays(1)

            // A month bucket is closed when the next day falls into another month
            if (monthLabelStart.monthValue != currentDate.monthValue) {
                val bucketStart = monthLabelStart
                entries.add(
                    Entry(
                        i.toFloat(),
                        current.toFloat(),
                        bucketStart
                    )
                )
                entries2.add(
                    Entry(
                        i.toFloat(),
                        count.toFloat(),
                        bucketStart
                    )
                )
                // Labelled by the bucket's first day, so the label names that month.
                labels += DateFormatter.getInstance().formatShortMonth(bucketStart)
                current = 0
                i++
                monthLabelStart = currentDate
            }
        }
        val list = if (cumulative) {
            entries2
        } else {
            entries
        }

        val label = formatRangeLabel(ChartPeriod.MONTHLY, from, to)

        return ChartData(
            entries = list,
            combinedEntries = list,
            xLabels = labels,
            chartPeriod = ChartPeriod.MONTHLY,
            chartLabel = fromResource(R.string.generic_tasks_completed),
            axisLabel = fromCharSequence(""),
            periodLabel = fromCharSequence(label),
        )
    }

    /**
     * Walks from the week start of from to the week end of to and closes a bucket after every
     * seventh day, so buckets line up with firstDayOfWeek. entries holds each week's sum and
     * entries2 the running total. Days after the last full seven still add to total, but they
     * produce no entry.
     */
    private fun buildWeeklyChart(
        from: LocalDate,
        to: LocalDate,
        counts: Map<LocalDate, Int>,
        cumulative: Boolean
    ): ChartData {
        val labels = mutableListOf<String>()
        val entries = mutableListOf<Entry>()
        val entries2 = mutableListOf<Entry>()

        var i = 0
        var count = 0
        var total = 0
        // Counts the days walked; each multiple of seven marks the end of a bucket.
        var ii = 0

        var currentDate = from.startOfWeek(firstDayOfWeek)
        var weekLabelStart = currentDate
        val endDate = to.endOfWeek(firstDayOfWeek)
        while (currentDate <= endDate) {
            val c = counts[currentDate] ?: 0

            count += c
            total += c

            currentDate = currentDate.plusDays(1)
            ii++

            // Every seventh day closes a week bucket
            if (ii % 7 == 0) {
                val bucketStart = weekLabelStart

                entries.add(
                    Entry(
                        i.toFloat(),
                        count.toFloat(),
                        bucketStart
                    )
                )

                entries2.add(
                    Entry(
                        i.toFloat(),
                        total.toFloat(),
                        bucketStart
                    )
                )

                labels += DateFormatter.getInstance().formatMonthDay(bucketStart)

                count = 0
                weekLabelStart = currentDate
                i++
            }
        }

        val list = if (cumulative) {
            entries2
        } else {
            entries
        }

        // With more than 15 week buckets, entries is an empty list while combinedEntries still
        // holds every bucket. Example: 16 weeks end with i = 16, so entries is empty.
        val list2 = if (i <= 15) {
            list
        } else {
            listOf()
        }

        val label = formatRangeLabel(ChartPeriod.WEEKLY, from, to)

        return ChartData(
            entries = list2,
            combinedEntries = list,
            xLabels = labels,
            chartPeriod = ChartPeriod.WEEKLY,
            chartLabel = fromResource(R.string.generic_tasks_completed),
            axisLabel = fromCharSequence(""),
            periodLabel = fromCharSequence(label),
        )
    }

    /**
     * Sends the bounds to the builder for period. The weekly and monthly builders work out week or
     * month bounds again for their own walk.
     */
    private fun chartForPeriod(
        from: LocalDate,
        to: LocalDate,
        period: ChartPeriod,
        counts: Map<LocalDate, Int>,
        cumulative: Boolean
    ): ChartData {
        return when (period) {
            ChartPeriod.MONTHLY -> {
                buildMonthlyChart(from, to, counts, cumulative)
            }

            ChartPeriod.WEEKLY -> {
                buildWeeklyChart(from, to, counts, cumulative)
            }

            ChartPeriod.DAILY -> {
                buildDailyChart(from, to, counts, cumulative)
            }
        }
    }

    /**
     * Builds the pie chart in tagCounts' iteration order. It keeps entries, tags and colors
     * index-aligned, so slice i gets colors[i]. Returns null until initialize has set theme.
     */
    private fun buildTagsChart(
        from: LocalDate,
        to: LocalDate,
        period: ChartPeriod,
        tagCounts: Map<MiniTag, Int>
    ): PieChartModel? {
        val theme = theme ?: return null

        val entries = mutableListOf<PieEntry>()
        val tags = mutableListOf<String>()
        val colors = mutableListOf<Int>()

        val fallbackColor = theme.secondaryColor

        tagCounts.forEach { (tag, count) ->
            entries += PieEntry(count.toFloat(), tag.name, tag)
            tags += tag.name
            val tagColor = tag.color
            // A tag with no color, or one that parseColor maps to null, gets the theme's secondary
            // color.
            colors += if (tagColor != null) {
                parseColor(tagColor) ?: fallbackColor
            } else {
                fallbackColor
            }
        }

        // Uses the same period as the timeline, so both captions match.
        val label = formatRangeLabel(period, from, to)
        val model = PieChartModel(
            entries = entries,
            colors = colors,
            xValues = tags,
            title = fromResource(R.string.generic_tags),
            subtitle = fromResource(R.string.generic_tasks_completed),
            period = fromCharSequence(label)
        )
        return model
    }

    /**
     * Chooses the bucket size from the span, builds both charts inside runIo, and publishes them
     * together with the range as given, not the widened bounds. A negative daysSize returns
     * without any state change.
     */
    private fun reloadData(range: StatsRange) {
        val from = range.start
        val to = range.end

        val daysSize = to.daysBetween(from)
        if (daysSize < 0) return

        // Up to 31 gives DAILY, up to 112 WEEKLY, and anything longer MONTHLY. Example: daysSize
        // 60 selects WEEKLY.
        val period = when {
            daysSize <= 31 -> ChartPeriod.DAILY
            daysSize <= 112 -> ChartPeriod.WEEKLY
            else -> ChartPeriod.MONTHLY
        }

        launch {
            runIo {
                // Counts are fetched for the widened bounds, so partial first and last weeks or
                // months are counted in full.
                val (periodFrom, periodTo) = periodBounds(from, to, period)

                val counts = repository.countCompletedTasks(periodFrom, periodTo)
                val tagCounts = repository.countCompletedTasksForTags(periodFrom, periodTo)

                // cumulative is always false here, so the timeline shows per-bucket sums.
                val chart = chartForPeriod(periodFrom, periodTo, period, counts, false)
                val tagsChart = buildTagsChart(periodFrom, periodTo, period, tagCounts)

                // initialized turns true only here, so a ReloadAction that arrives earlier starts
                // another load. state is read when the copy is made, not when the load began.
                setStateNow(
                    state.copy(
                        initialized = true,
                        chart1 = chart,
                        tagsChart = tagsChart,
                        range = range
                    )
                )
            }
        }
    }

    /**
     * Saves the mode code and both ends as epoch-day Ints, then reloads. Start and end are saved
     * for every mode, but initialize reads them back only for CUSTOM.
     */
    private fun updateRange(range: StatsRange) {
        // state.range changes only after the load finishes, so the same range sent twice before
        // then loads twice.
        if (state.range == range) return

        preferences.putInt("stats_range_mode", range.mode.code)
        preferences.putInt("stats_date_range_start", range.start.toEpochDay().toInt())
        preferences.putInt("stats_date_range_end", range.end.toEpochDay().toInt())

        reloadData(range)
    }

    /**
     * Only the two StatsDetailsAction types are handled; any other UiAction is ignored.
     */
    override fun handleAction(action: UiAction) {
        when (action) {
            is StatsDetailsAction.ReloadAction -> initialize(action.firstDayOfWeek, action.theme)

            is StatsDetailsAction.SetRangeAction -> updateRange(action.range)
        }
    }
}

/*
 * Shows how many tasks were completed over a range of days and how the tags split among them, and
 * lets the user change that range. On view creation it builds the two chart cards, subscribes to
 * the view model's state and asks for a reload with the user's week start and the theme colors.
 * Every state that arrives goes through render, which also remembers the range so both pickers can
 * open on it. A new range goes back to the view model as a SetRangeAction, built either from a
 * preset or from two picked days, and the state that results is rendered again.
 */
package com.galnezo.reminderlist.features.stats.details

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.theme.find
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.features.settings.themes.ThemeColors
import com.galnezo.reminderlist.features.stats.charts.CombinedChartCard
import com.galnezo.reminderlist.features.stats.charts.PieChartCard
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.pickers.DatePickerHelper
import com.github.mikephil.charting.data.BarEntry
import org.threeten.bp.LocalDate

/**
 * The statistics screen: the tasks completed per day, week or month over a chosen range of days,
 * and the share of each tag among them.
 */
class StatsDetailsFragment : BaseFragment() {

    private lateinit var viewModel: StatsDetailsViewModel
    private lateinit var completedCard: CombinedChartCard
    private lateinit var tagsCard: PieChartCard

    /** The range last rendered; the range pickers start from it. */
    private var currentRange: StatsRange? = null

    override fun getTitle(context: Context): String = context.getString(R.string.generic_statistics)

    override fun screenName(): String = "statistics"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.stats_details_screen_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)

        // The cards are built before the state observer is registered below, because render writes
        // into them.
        completedCard = CombinedChartCard(view.find(R.id.stats_completed_card))
        tagsCard = PieChartCard(view.find(R.id.stats_tags_card))
        view.find<View>(R.id.stats_range).setOnClickListener { pickRange() }

        // Scoped to the fragment, so the view model outlives a recreated view, yet each new view
        // still dispatches its own reload.
        viewModel = ViewModelProvider(this, StatsDetailsViewModelFactory()).get(StatsDetailsViewModel::class.java)
        viewModel.observe(viewLifecycleOwner) { state -> render(view, state) }

        val context = requireContext()
        viewModel.dispatch(StatsDetailsAction.ReloadAction(context.getWeekStart(), ThemeColors.create(context)))
    }

    private fun render(root: View, state: StatsDetailsState) {
        // Overwritten even when the state has no range, so the pickers then start with nothing
        // selected and the custom picker falls back to the last 15 days.
        currentRange = state.range
        // With no range the label keeps its previous text.
        state.range?.let { root.find<TextView>(R.id.stats_range).setText(labelOf(it.mode)) }

        val chart = state.chart1
        root.find<View>(R.id.stats_completed_card).show(chart != null)
        if (chart != null) {
            completedCard.setLabelsFromResources(chart.chartLabel, chart.axisLabel, chart.periodLabel)
            // Each chart entry becomes a chart-library BarEntry that keeps its x, its y and its
            // attached data.
            completedCard.updateData(
                chart.entries.map { BarEntry(it.x, it.y, it.data) },
                chart.combinedEntries,
                chart.xLabels,
                chart.chartPeriod
            )
        }

        val tags = state.tagsChart
        // A tag chart with no entries is still bound below, but its card stays hidden.
        root.find<View>(R.id.stats_tags_card).show(tags != null && tags.entries.isNotEmpty())
        if (tags != null) {
            tagsCard.setLabelsFromResources(tags.title, tags.subtitle, tags.period)
            tagsCard.setData(tags.entries, tags.colors)
        }
    }

    /**
     * The preset ranges first, then the custom one, which opens a picker for its two days.
     */
    private fun pickRange() {
        // CUSTOM is moved to the end and the presets keep their declaration order.
        val presets = DateRange.values().filter { it != DateRange.CUSTOM } + DateRange.CUSTOM
        // The option with the current range's code is preselected; before the first render there
        // is none.
        OptionsBottomSheet.createBottomSheet(
            requireContext(),
            getString(R.string.stats_range_select_title),
            presets.map { OptionsBottomSheet.Option(it.code, getString(labelOf(it))) },
            currentRange?.mode?.code
        ) { option ->
            val mode = dateRangeOf(option.id)
            // dateRangeOf turns an unknown id into LAST_15DAYS, so a stray id falls back to the
            // 15-day preset.
            if (mode == DateRange.CUSTOM) {
                pickCustomRange()
            } else {
                viewModel.dispatch(StatsDetailsAction.SetRangeAction(StatsRange.fromMode(mode, requireContext().getWeekStart())))
            }
        }
    }

    /**
     * Any two days up to today.
     */
    private fun pickCustomRange() {
        val today = LocalDate.now()
        val range = currentRange
        // The end is clamped to today: a this-month range ending on the 31st, viewed on the 12th,
        // opens as the 1st to the 12th. With no range yet it opens on the 15 days ending today.
        val selection = if (range != null) range.start to minOf(range.end, today) else today.minusDays(14) to today
        // Days can be picked from ten years back up to today.
        DatePickerHelper.showDateRangePicker(this, selection, today.minusYears(10) to today) { (start, end) ->
            viewModel.dispatch(StatsDetailsAction.SetRangeAction(StatsRange(DateRange.CUSTOM, start, end)))
        }
    }

    /**
     * An exhaustive when, so a new DateRange value does not compile until it gets a label here.
     */
    private fun labelOf(mode: DateRange): Int = when (mode) {
        DateRange.CUSTOM -> R.string.stats_range_custom
        DateRange.LAST_7DAYS -> R.string.stats_range_last_7_days
        DateRange.LAST_15DAYS -> R.string.stats_range_last_15_days
        DateRange.LAST_30DAYS -> R.string.stats_range_last_30_days
        DateRange.LAST_WEEK -> R.string.stats_range_this_week
        DateRange.LAST_2WEEKS -> R.string.stats_range_last_2_weeks
        DateRange.LAST_4WEEKS -> R.string.stats_range_last_4_weeks
        DateRange.LAST_MONTH -> R.string.stats_range_this_month
        DateRange.LAST_3MONTHS -> R.string.stats_range_last_3_months
        DateRange.LAST_6MONTHS -> R.string.stats_range_last_6_months
    }
}

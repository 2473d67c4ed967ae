/*
 * Shows the date and time settings screen, which has one row for the first day of the week.
 * onViewCreated binds the toolbar, wires the row to a bottom-sheet picker and fills the label.
 * Picking a day stores its number under "week_starts_on" and re-renders the label from
 * getWeekStart.
 */
package com.galnezo.reminderlist.features.settings.date

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.settings.prefs.SettingsPreferences
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.getWeekStart
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.menu.Toolbar2

class DateTimeSettingsFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated, so refreshWeekStart must not run before that.
     */
    private lateinit var weekStartsValue: TextView

    override fun getTitle(context: Context) =
        context.getString(R.string.date_time_settings_screen_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.date_time_settings_screen_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Toolbar2.FragmentBinder.bind(this)

        val root = view
        weekStartsValue = root.findViewById(R.id.week_starts_value)

        val row = root.findViewById<View>(R.id.week_starts_container)
        row.setOnClickListener { showWeekStartDialog() }

        refreshWeekStart()
    }

    private fun refreshWeekStart() {
        // The label shows the full weekday name that DateFormatter gives for the DayOfWeek from
        // getWeekStart.
        val dow = requireContext().getWeekStart()
        weekStartsValue.text = DateFormatter.getInstance().formatFullWeekday(dow)
    }

    private fun showWeekStartDialog() {
        val fmt = DateFormatter.getInstance()
        // Only these three days are offered, and option ids are their ISO DayOfWeek values: Sunday
        // is 7, Monday is 1 and Saturday is 6.
        val days = listOf(org.threeten.bp.DayOfWeek.SUNDAY, org.threeten.bp.DayOfWeek.MONDAY, org.threeten.bp.DayOfWeek.SATURDAY)

        val options = days.map { day ->
            OptionsBottomSheet.Option(
                id = day.value,
                name = fmt.formatFullWeekday(day)
            )
        }

        OptionsBottomSheet.createBottomSheet(
            requireContext(),
            headerText = "",
            options = options,
            selectedId = requireContext().getWeekStart().value
        ) { opt ->
            if (opt.id in 1..7) {
                // Ids outside 1..7 are ignored, and a valid pick such as Monday stores 1 and then
                // refreshes the label.
                SettingsPreferences.settings.putInt("week_starts_on", opt.id)
                refreshWeekStart()
            }
        }
    }

    override fun screenName() = "date time settings"
}

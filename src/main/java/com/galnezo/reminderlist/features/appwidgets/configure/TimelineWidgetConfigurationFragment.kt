/*
 * Loads the settings of the widget whose id the screen item carries from an activity-scoped view
 * model, fills the theme and text size spinners, the opacity bar and the two day fields from them,
 * and on save copies the loaded state with the edited values into the view model. Persisting
 * happens in save(): it runs only after the view model holds the edited state, and only when
 * saveState reports success does it redraw the widget, return RESULT_OK with the widget id and
 * finish the activity.
 */
package com.galnezo.reminderlist.features.appwidgets.configure

import android.app.Activity
import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Spinner
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.features.appwidgets.FontScale
import com.galnezo.reminderlist.features.appwidgets.LogsWidgetProvider
import com.galnezo.reminderlist.features.settings.themes.AppTheme
import com.galnezo.reminderlist.widgets.menu.Toolbar2

/**
 * The widget's settings: theme, text size, background opacity and how many days before and after
 * today the timeline shows. Saving applies them to the widget and tells the launcher to add it; a
 * theme that isn't light is saved only after the user confirms a warning.
 */
class TimelineWidgetConfigurationFragment : BaseFragment() {

    /**
     * Assigned only once a widget id is found; if the screen item is missing, onViewCreated
     * returns first and no listener is wired.
     */
    private lateinit var viewModel: TimelineWidgetConfigureViewModel

    override fun screenName(): String = "widget configuration"

    override fun getTitle(context: Context): String = context.getString(R.string.appwidget_configure_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.appwidget_timeline_configure_fragment_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)
        val widgetId = (screen as? TimelineWidgetConfigurationItem)?.widgetId ?: return
        // Scoped to the activity, so the same instance serves every fragment of this activity.
        viewModel = ViewModelProvider(requireActivity())[TimelineWidgetConfigureViewModel::class.java]
        val state = viewModel.loadState(widgetId)

        val themes = AppTheme.values().toList()
        val themeView = view.findViewById<Spinner>(R.id.theme)
        themeView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, themes.map { getString(it.nameRes) })
        // Spinner rows follow the enum order, so a selected position indexes straight back into
        // themes on save.
        themeView.setSelection(themes.indexOf(state.theme))

        val scales = FontScale.values().toList()
        val scaleView = view.findViewById<Spinner>(R.id.font_scale)
        // Each label is the factor as a percentage cut toward zero: a factor of 1.5 shows as
        // "150%".
        scaleView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, scales.map { "${(it.scaleFactor * 100).toInt()}%" })
        scaleView.setSelection(scales.indexOf(state.fontScale))

        val opacityView = view.findViewById<SeekBar>(R.id.opacity)
        // A max of 100 makes the stored opacity a percentage from 0 to 100.
        opacityView.max = 100
        opacityView.progress = state.opacity
        val fromView = view.findViewById<EditText>(R.id.date_range_from)
        val toView = view.findViewById<EditText>(R.id.date_range_to)
        fromView.setText(state.dateRangeFrom.toString())
        toView.setText(state.dateRangeTo.toString())

        view.findViewById<View>(R.id.save_cta).setOnClickListener {
            // Each click copies the state loaded when the view was created; a day field that
            // doesn't parse as an Int (empty, "abc", or past Int range) keeps its loaded value,
            // while "-3" parses to -3.
            val edited = state.copy(
                theme = themes[themeView.selectedItemPosition],
                fontScale = scales[scaleView.selectedItemPosition],
                opacity = opacityView.progress,
                dateRangeFrom = fromView.text.toString().toIntOrNull() ?: state.dateRangeFrom,
                dateRangeTo = toView.text.toString().toIntOrNull() ?: state.dateRangeTo
            )
            // saveState takes only the warning flag, so the edited values must already be in the
            // view model when it runs.
            viewModel.setState(edited)
            // A light theme saves at once with the flag false; any other theme saves with true
            // only after OK. Cancel leaves the edit in the view model, unsaved, and the activity
            // open.
            if (edited.theme.isLight) {
                save(widgetId, false)
            } else {
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.appwidget_configure_theme_warning)
                    .setPositiveButton(R.string.generic_okay) { _, _ -> save(widgetId, true) }
                    .setNegativeButton(R.string.generic_cancel, null)
                    .show()
            }
        }
    }

    private fun save(widgetId: Int, showThemeForceWarning: Boolean) {
        // A failed save leaves the widget as it was and the activity open.
        if (!viewModel.saveState(showThemeForceWarning)) return
        val activity = requireActivity()
        LogsWidgetProvider.updateWidget(activity, widgetId, AppWidgetManager.getInstance(activity))
        // RESULT_OK carrying EXTRA_APPWIDGET_ID tells the launcher to keep the widget it is
        // placing.
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId))
        activity.finish()
    }
}

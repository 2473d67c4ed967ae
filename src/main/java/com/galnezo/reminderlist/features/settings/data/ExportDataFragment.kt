/*
 * Shows the export filters held by ExportDataViewModel and sends the user's choices back to it as
 * ExportDataAction values. On view creation it binds the toolbar, starts observing state and
 * one-off events, wires each control to an action, and only then dispatches Init, so the observers
 * are in place before the first state arrives. render redraws the whole screen from each state and
 * keeps it in currentState, which the date, tag and format pickers read for their starting values.
 * A FileSaved event shares the written CSV from the cache directory, and ExportFailed shows a
 * toast.
 */
package com.galnezo.reminderlist.features.settings.data

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.theme.find
import app.theme.fromResource
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.CheckAndExport
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.ClearDateBound
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.DateChanged
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.Init
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.TagRemoved
import com.galnezo.reminderlist.features.settings.data.ExportDataAction.TimeFormatChanged
import com.galnezo.reminderlist.features.tags.select.TagListKey
import com.galnezo.reminderlist.util.DateFormatter
import com.galnezo.reminderlist.util.exportFile
import com.galnezo.reminderlist.widgets.infosheet.OptionsBottomSheet
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.pickers.DatePickerHelper
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime
import java.io.File

/**
 * The "Data" screen of the settings: a date range and tags filter the notes, a date format is
 * chosen for the time column, and the matching notes are written to a CSV file that is then shared.
 */
class ExportDataFragment : BaseFragment() {

    /**
     * Set in onViewCreated; touching it earlier throws.
     */
    private lateinit var viewModel: ExportDataViewModel

    /** The state last rendered; the pickers start from it. */
    private var currentState = ExportDataState()

    override fun getTitle(context: Context): String = context.getString(R.string.export_data_screen_title)

    override fun screenName(): String = "export data"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.export_data_screen_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toolbar2.FragmentBinder.bind(this)

        // Scoped to the fragment rather than its view, so the filters survive the view being
        // rebuilt.
        viewModel = ViewModelProvider(this, ExportDataViewModelFactory()).get(ExportDataViewModel::class.java)
        // Tied to the view's lifecycle, so render never runs against a destroyed view.
        viewModel.observe(viewLifecycleOwner) { state -> render(view, state) }
        addSubscription(viewModel.observeEvents { event ->
            when (event) {
                is FuncEvents.FileSaved -> shareFile(event.fileName)
                is FuncEvents.ExportFailed ->
                    Toast.makeText(requireContext(), R.string.export_data_failed, Toast.LENGTH_SHORT).show()
            }
        })

        view.find<View>(R.id.export_after_container).setOnClickListener { pickDate(isAfter = true) }
        view.find<View>(R.id.export_before_container).setOnClickListener { pickDate(isAfter = false) }
        // The flag is isBefore, so false clears the lower (after) bound and true clears the upper
        // one.
        view.find<View>(R.id.export_after_clear).setOnClickListener { viewModel.dispatch(ClearDateBound(false)) }
        view.find<View>(R.id.export_before_clear).setOnClickListener { viewModel.dispatch(ClearDateBound(true)) }
        view.find<View>(R.id.export_tags_add).setOnClickListener {
            // The tag picker opens with the ids already in the filter, taken from the last
            // rendered state.
            screen?.push(TagListKey(currentState.tags.map { it.id }))
        }
        view.find<View>(R.id.export_format_container).setOnClickListener { pickDateFormat() }
        view.find<View>(R.id.export_cta).setOnClickListener { viewModel.dispatch(CheckAndExport) }

        // Sent last, after every observer and listener is set up.
        viewModel.dispatch(Init)
    }

    private fun render(root: View, state: ExportDataState) {
        currentState = state
        val formatter = DateFormatter.getInstance()
        val anyDate = getString(R.string.export_data_any_date)
        // A missing bound shows the "any date" text instead of a date.
        root.find<TextView>(R.id.export_after_value).text = state.after?.let { formatter.formatShortDate(it) } ?: anyDate
        root.find<TextView>(R.id.export_before_value).text = state.before?.let { formatter.formatShortDate(it) } ?: anyDate
        root.find<View>(R.id.export_after_clear).show(state.after != null)
        root.find<View>(R.id.export_before_clear).show(state.before != null)

        // One row per selected tag; a tap removes the tag from the filter.
        val tagsContainer = root.find<LinearLayout>(R.id.export_tags_container)
        // Rows are rebuilt from scratch on each render and sorted by name, so their order doesn't
        // depend on the order of selection.
        tagsContainer.removeAllViews()
        state.tags.sortedBy { it.name }.forEach { tag ->
            val row = layoutInflater.inflate(R.layout.export_data_tag_item_layout, tagsContainer, false) as TextView
            row.text = tag.name
            row.setOnClickListener { viewModel.dispatch(TagRemoved(tag)) }
            tagsContainer.addView(row)
        }

        // Shows the chosen format as a sample of the current time; an index outside the list shows
        // empty text instead of throwing.
        root.find<TextView>(R.id.export_format_value).text =
            state.dateFormats.getOrNull(state.selectedDateFormat)?.format(ZonedDateTime.now()) ?: ""

        // The count stays empty until the state is initialized. The export button is enabled only
        // for a count above zero, so a filter that matches no notes can't be exported.
        root.find<TextView>(R.id.export_count).text =
            if (state.initialized) getString(R.string.export_data_count, state.count, state.total) else ""
        root.find<View>(R.id.export_cta).isEnabled = state.count > 0
    }

    private fun pickDate(isAfter: Boolean) {
        val state = currentState
        // The picker starts at the bound already set, or at today when that bound is empty.
        val current = (if (isAfter) state.after else state.before) ?: LocalDate.now()
        DatePickerHelper.showDatePicker(this, current) { date ->
            viewModel.dispatch(DateChanged(date, isAfter))
        }
    }

    private fun pickDateFormat() {
        val state = currentState
        val now = ZonedDateTime.now()
        // Each option's id is its index in dateFormats, and that index is what TimeFormatChanged
        // carries back.
        OptionsBottomSheet.createBottomSheet(
            requireContext(),
            getString(R.string.export_data_format_title),
            state.dateFormats.mapIndexed { index, format -> OptionsBottomSheet.Option(index, format.format(now)) },
            state.selectedDateFormat
        ) { option ->
            viewModel.dispatch(TimeFormatChanged(option.id))
        }
    }

    /**
     * The file was written to the cache directory under [fileName]; it is shared as CSV.
     */
    private fun shareFile(fileName: String) {
        val context = requireContext()
        // The path must match where the file was written: the cache directory plus [fileName].
        context.exportFile(
            fromResource(R.string.export_data_share_title),
            File(context.cacheDir, fileName),
            "text/csv",
            fileName
        )
    }
}

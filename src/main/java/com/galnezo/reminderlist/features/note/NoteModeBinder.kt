/*
 * Connects the note mode selector with the view model in both directions. Picking the log or task
 * option dispatches UpdateType with the matching NoteType. Each applied state sets whether the
 * selector is visible and which option is selected. The option keys must equal the strings passed
 * to select.
 */
package com.galnezo.reminderlist.features.note

import android.view.View
import app.theme.fromResource
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.widgets.OptionSelector

class NoteModeBinder(
    private val viewModel: BaseViewModel<NoteState>,
    fragment: BaseFragment,
    root: View
) {
    private val modeSelector = root.findViewById<OptionSelector>(R.id.modes_container)

    init {
        modeSelector.setOptions(
            OptionSelector.Option("log", fromResource(R.string.note_mode_log)) {
                viewModel.dispatch(NoteRequest.UpdateType(NoteType.LOG))
            },
            OptionSelector.Option("task", fromResource(R.string.note_mode_task)) {
                viewModel.dispatch(NoteRequest.UpdateType(NoteType.TASK))
            }
        )

        // Null and uninitialized states are skipped, so the selector keeps its look until the
        // state has loaded.
        viewModel.observe(fragment.viewLifecycleOwner) { state ->
            state?.takeIf { it.initialized }?.let(::applyState)
        }
    }

    private fun applyState(draft: NoteState) {
        // The selector shows only while creating a note and only when the state allows it.
        modeSelector.show(draft.mode == EditMode.CREATE && draft.showModeSelector)
        modeSelector.select(
            when (draft.type) {
                NoteType.TASK -> "task"
                NoteType.LOG -> "log"
            }
        )
    }
}

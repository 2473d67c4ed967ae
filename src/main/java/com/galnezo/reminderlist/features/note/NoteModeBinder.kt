package com.galnezo.reminderlist.features.note

import android.view.View
import app.theme.fromResource
import app.theme.show
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.widgets.OptionSelector

class NoteModeBinder(
    private val viewModel: BaseViewModel<NoteDraft>,
    fragment: BaseFragment,
    root: View
) {
    private val modeSelector = root.findViewById<OptionSelector>(R.id.modes_container)

    init {
        modeSelector.setOptions(
            OptionSelector.Option("log", R.string.note_mode_log.fromResource()) {
                viewModel.dispatch(NoteRequest.UpdateType(NoteType.LOG))
            },
            OptionSelector.Option("task", R.string.note_mode_task.fromResource()) {
                viewModel.dispatch(NoteRequest.UpdateType(NoteType.TASK))
            }
        )

        // Null or uninitialized drafts are skipped, so the selector keeps its last look.
        viewModel.observe(fragment.state()) { state ->
            state?.takeIf { it.isInitialized }?.let(::applyState)
        }
    }

    private fun applyState(draft: NoteDraft) {
        // Shown only while creating a note and when the draft allows it.
        modeSelector.show(draft.mode == EditMode.CREATE && draft.showModeSelector)
        // These ids must match the option ids given in init, or nothing is selected.
        modeSelector.select(
            when (draft.type) {
                NoteType.TASK -> "task"
                NoteType.LOG -> "log"
            }
        )
    }
}

/*
 * Wires the note screen's option buttons and a bottom sheet of note actions to the note view
 * model. On creation it registers click listeners, observes note and checklist state, and caches
 * the latest initialized note and loaded checklist for later clicks. Most actions only dispatch a
 * NoteRequest. Transient events from the view model are turned into navigation, snackbars,
 * sharing, calendar intents or the bottom sheet itself. Top-row visibility follows the last bound
 * note, while the bottom sheet uses the state carried by its event.
 */
package com.galnezo.reminderlist.features.note

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.TextView
import app.theme.DimensHelper
import app.theme.emptyAsNull
import app.theme.find
import app.theme.fromResource
import app.theme.show
import app.theme.text
import app.theme.toString
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.BaseViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.bookmarks.list.BookmarkListFragmentHolder
import com.galnezo.reminderlist.features.checklist.ChecklistState
import com.galnezo.reminderlist.features.checklist.ChecklistViewModel
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.task.repeating.details.RepeatingTaskScreen
import com.galnezo.reminderlist.notifications.NotificationChannelManager
import com.galnezo.reminderlist.util.SnackbarAction
import com.galnezo.reminderlist.util.addToCalendar
import com.galnezo.reminderlist.util.shareNote
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.util.withDelay
import com.galnezo.reminderlist.widgets.TextBinder
import com.galnezo.reminderlist.widgets.dialogs.showConfirmationDialog
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationType
import com.google.android.material.snackbar.Snackbar

class NoteOptionsComponent(private val viewModel : BaseViewModel<NoteState>, checklistViewModel: ChecklistViewModel, private val fragment: BaseFragment, @Suppress("UNUSED_PARAMETER") featureGuard : PurchaseValidator, private val titleView: EditText, private val descriptionView: EditText, private val root: View){

    /**
     * Last initialized note state. While it is null, refreshDiscardVisibility does nothing and the
     * repeating-task button ignores clicks.
     */
    private var note : NoteState? = null

    /**
     * Latest loaded checklist, used only when sharing. If no checklist ever loads, sharing passes
     * null.
     */
    private var selectedChecklist : ChecklistState? = null

    /**
     * Close is dispatched before the router pops. If the fragment has no screen, only the dispatch
     * happens.
     */
    private fun closeNote(){
        viewModel.dispatch(NoteRequest.Close)
        fragment.screen?.popRouter()
    }

    /**
     * The when is a statement, so event types not listed here are ignored.
     */
    private fun onTransientEvents(event : TransientEvent){
        when(event){
            is NoteDeleted -> fragment.screen?.popRouter()
            is NoteRowFooter -> root.showSnackbar(R.string.note_duplicated_message, Snackbar.LENGTH_LONG)
            is AddNoteToCalendar -> fragment.requireContext().addToCalendar(event.note)
            is ShowShareOption -> {
                fragment.requireContext().shareNote(event.note, event.checklist)
            }
            is NoteTypeChanged -> {
                // A duration of -1 is Snackbar.LENGTH_SHORT. Undo dispatches the request stored in
                // the event.
                root.showSnackbar(event.message.toString(fragment.requireContext()), -1,
                    action = SnackbarAction(fromResource(R.string.generic_undo)){
                        viewModel.dispatch(event.undoTo)
                    })
            }
            is ShowNoteBottomSheet -> showBottomSheet(event.state)
            is NoteRowDivider -> attemptSave(false)
        }
    }

    private fun setSelectedChecklist(checklist: ChecklistState){
        this.selectedChecklist = checklist
    }

    /**
     * More options is hidden while creating. Import bookmark shows only while creating without a
     * bookmark. Edit repeating task shows only in EDIT mode with a repeatingTaskId that
     * emptyAsNull keeps.
     */
    private fun bindNote(state : NoteState) {
        note = state
        root.findViewById<View>(R.id.option_more_options).show(state.mode != NoteEditMode.CREATE)
        root.findViewById<View>(R.id.option_import_bookmark).show(state.mode == NoteEditMode.CREATE && (state.bookmark == null))

        root.find<View>(R.id.option_edit_repeating_task).show(state.mode == NoteEditMode.EDIT && (state.note.repeatingTaskId?.emptyAsNull() != null))

        // Runs last because it reads the note field assigned above.
        refreshDiscardVisibility()
    }

    init {

        // With force true, blank title and description close at once, and anything else asks for
        // confirmation first.
        root.findViewById<View>(R.id.option_discard_log).setOnClickListener {
            attemptSave(true)
        }

        // This only dispatches Reload. The bottom sheet opens only when a ShowNoteBottomSheet
        // event arrives.
        root.findViewById<View>(R.id.option_more_options).setOnClickListener { viewModel.dispatch(NoteRequest.Reload) }

        root.findViewById<View>(R.id.option_import_bookmark).setOnClickListener {
            fragment.screen?.push(BookmarkListFragmentHolder())
        }

        root.findViewById<View>(R.id.option_edit_repeating_task).setOnClickListener {
            // Reads the cached note at click time, so nothing happens before the first bind or
            // when the id is empty.
            note?.note?.repeatingTaskId?.emptyAsNull()?.let { it->
                withDelay(120) {
                    fragment.screen?.navigate(RepeatingTaskScreen(it), false, true)
                }
            }
        }

        // Null or uninitialized states are skipped, so bindNote only ever sees initialized states.
        viewModel.observe(fragment.viewLifecycleOwner){
            if (it != null && it.initialized){
                bindNote(it)
            }
        }

        // Unloaded checklist states leave the previous selection in place.
        checklistViewModel.observe(fragment.viewLifecycleOwner){
            if (it != null && it.isLoaded){
                setSelectedChecklist(it)
            }
        }

        // The subscription is handed to the fragment through addSubscription rather than kept
        // here.
        fragment.addSubscription(viewModel.observeEvents(this::onTransientEvents))
    }

    /**
     * Inflates a new sheet on every call and sets each option's visibility from the given state.
     * Every option dismisses the dialog before acting.
     */
    private fun showBottomSheet(state : NoteState){
        // The parent is null because setContentView below supplies the layout params.
        val sheetView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.note_screen_bottomsheet, null)
        val drawableSize = DimensHelper.dpToPx(fragment.requireContext(), 20)
        val dialog = BottomSheetDialog(fragment.requireContext(), R.style.BottomSheetDialogTheme)
        dialog.setContentView(sheetView, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        dialog.setCanceledOnTouchOutside(true)

        sheetView.findViewById<View>(R.id.option_delete_log).apply {
            show(state.mode == NoteEditMode.EDIT)
            setOnClickListener {
                dialog.dismiss()
                // Discard is dispatched only if the user confirms the deletion dialog.
                fragment.requireContext().showConfirmationDialog(
                    ConfirmationType.DeleteConfirmation
                ) {
                    viewModel.dispatch(NoteRequest.Discard)
                }
            }
        }

        sheetView.findViewById<TextView>(R.id.option_task_done).apply {
            TextBinder.setDrawableSize(this, drawableSize)
            // Done and undone are mutually exclusive: a PENDING task shows only done, a DONE task
            // shows only undone.
            show(state.mode == NoteEditMode.EDIT && state.type == NoteType.TASK && state.taskStatus == NoteStatus.PENDING)
            setOnClickListener {
                dialog.dismiss()
                viewModel.dispatch(NoteRequest.UpdateStatus(NoteStatus.DONE))
            }
        }
        sheetView.findViewById<TextView>(R.id.option_task_unddone).apply {
            TextBinder.setDrawableSize(this, drawableSize)
            show(state.mode == NoteEditMode.EDIT && state.type == NoteType.TASK && state.taskStatus == NoteStatus.DONE)
            setOnClickListener {
                dialog.dismiss()
                viewModel.dispatch(NoteRequest.UpdateStatus(NoteStatus.PENDING))
            }
        }
        sheetView.findViewById<TextView>(R.id.option_pin_notification).apply {
            TextBinder.setDrawableSize(this, drawableSize)
            show(state.mode == NoteEditMode.EDIT)
            setOnClickListener {
                dialog.dismiss()
                // Refresh is dispatched only from the callback of runIfChannelEnabled for the
                // pinned_notes channel.
                NotificationChannelManager.runIfChannelEnabled(fragment.requireContext(), "pinned_notes"){
                    viewModel.dispatch(NoteRequest.Refresh)
                }
            }
        }
        sheetView.findViewById<View>(R.id.option_add_to_calendar).apply {
            show(state.mode == NoteEditMode.EDIT)
            setOnClickListener {
                dialog.dismiss()
                viewModel.dispatch(NoteRequest.Retry)
            }
        }
        sheetView.findViewById<View>(R.id.option_share_note).apply {
            show(state.mode == NoteEditMode.EDIT)
            setOnClickListener {
                dialog.dismiss()
                // Passes the checklist of the last loaded checklist state, or null if none loaded.
                viewModel.dispatch(NoteRequest.ShareNote(selectedChecklist?.checklist))
            }
        }

        sheetView.findViewById<TextView>(R.id.option_duplicate_log).apply {
            TextBinder.setDrawableSize(this, drawableSize)
            show(state.mode == NoteEditMode.EDIT)
            setOnClickListener {
                dialog.dismiss()
                viewModel.dispatch(NoteRequest.Dismiss)
            }
        }

        sheetView.findViewById<TextView>(R.id.option_convert_task).apply {
            TextBinder.setDrawableSize(this, drawableSize)
            show(state.mode == NoteEditMode.EDIT)
            // The label and listener are set only in EDIT mode, so elsewhere the option stays
            // hidden and has no listener.
            if (state.mode == NoteEditMode.EDIT){
                // Example: a TASK shows convert_to_note_cta and dispatches UpdateType(LOG, true),
                // and a LOG does the reverse.
                val option = when(state.type){
                    NoteType.TASK -> R.string.convert_to_note_cta to NoteRequest.UpdateType(NoteType.LOG, true)
                    NoteType.LOG -> R.string.convert_to_task_cta to NoteRequest.UpdateType(NoteType.TASK, true)
                }

                setText(option.first)
                setOnClickListener {
                    dialog.dismiss()
                    viewModel.dispatch(option.second)
                }
            }
        }

        sheetView.findViewById<TextView>(R.id.option_convert_repeating_task).apply {
            TextBinder.setDrawableSize(this, drawableSize)
            // Shown only for tasks being edited that are not yet linked to a repeating task. The
            // push passes this note's id as regularTaskId.
            show(state.mode == NoteEditMode.EDIT && state.type == NoteType.TASK && state.note.repeatingTaskId?.emptyAsNull() == null)

            setOnClickListener {
                dialog.dismiss()
                fragment.screen?.push(RepeatingTaskScreen(regularTaskId = state.note.id))
            }
        }

        dialog.show()
    }

    /**
     * The discard option is always shown in CREATE mode; otherwise it shows only when hasChanges
     * finds the current title or description differ from the bound note.
     */
    fun refreshDiscardVisibility(){
        val note = this.note ?: return
        root.findViewById<View>(R.id.option_discard_log).show(note.mode == NoteEditMode.CREATE ||  hasChanges(note, titleView.text(), descriptionView.text()))
    }

    /**
     * Example: force true with title "  " and description "" trims both to blank and closes
     * without a dialog. Force true with title "a", or any call with force false, asks for
     * DiscardConfirmation first.
     */
    private fun attemptSave(force : Boolean){
        // Looks up the fields by R.id.title and R.id.description under root, not through titleView
        // and descriptionView.
        val title = root.findViewById<EditText>(R.id.title).text.toString().trim()
        val description = root.findViewById<EditText>(R.id.description).text.toString().trim()

        if (force && (title.isBlank() && description.isBlank())){
            closeNote()
        }else{
            fragment.requireContext().showConfirmationDialog(ConfirmationType.DiscardConfirmation){
                closeNote()
            }
        }
    }
}

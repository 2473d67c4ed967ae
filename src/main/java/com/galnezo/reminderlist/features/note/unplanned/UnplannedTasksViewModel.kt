/*
 * Supplies the lists of the unplanned and overdue screens. Initialize picks or keeps a NoteSource
 * for the screen's UnplannedKind, gives it the extras, and reads back its stored sort_mode and
 * show_completed. Each data change runs in launch through a use case or the repository and ends in
 * reload, which sets the state, fetches the items on IO and sends Idle. Undo is offered by
 * snackbar: a status toggle carries a ToggleTaskStatus with isUndo set, and a deletion is held in
 * deletedNote so only the latest one can be restored. A sort change updates the state and the
 * source but fetches nothing.
 */
package com.galnezo.reminderlist.features.note.unplanned

import app.theme.fromResource
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.NoteRepository
import com.galnezo.reminderlist.features.board.BoardList2
import com.galnezo.reminderlist.features.board.BoardListName
import com.galnezo.reminderlist.features.board.ChangeBoardListUsecase
import com.galnezo.reminderlist.features.board.Timestamp
import com.galnezo.reminderlist.features.note.Note2
import com.galnezo.reminderlist.features.note.NoteScreen
import com.galnezo.reminderlist.features.note.NoteStatus
import com.galnezo.reminderlist.features.note.list.BulkAction
import com.galnezo.reminderlist.features.note.list.BulkActionHandler
import com.galnezo.reminderlist.features.note.list.DeleteNoteUseCase
import com.galnezo.reminderlist.features.note.list.MarkTaskDoneUseCase
import com.galnezo.reminderlist.features.note.list.RescheduleUseCase
import com.galnezo.reminderlist.util.runIo

/**
 * The lists of the unplanned screens. Each UnplannedKind reads its notes through its own
 * NoteSource; every change is written, then the list is fetched again.
 */
class UnplannedTasksViewModel(
    private val repository: NoteRepository,
    private val boardRepository: BoardRepository,
) : StateViewModel<UnplannedTasksState>(UnplannedTasksState()) {

    /**
     * Holds ErrorStateSource until the first Initialize. Outside code can read it but not replace
     * it.
     */
    var currentSource: NoteSource = ErrorStateSource()
        private set

    /**
     * The extras of the latest Initialize, passed to every fetchItems. ToggleViewMode sets a param
     * on the source and leaves this map as it is.
     */
    private var params: Map<String, Any> = emptyMap()

    /**
     * The last note deleted from this screen while its undo can still be offered.
     */
    private var deletedNote: Note2? = null

    /**
     * All of these share the same two repositories.
     */
    private val bulkActionHandler = BulkActionHandler(repository, boardRepository)
    private val deleteNoteUseCase = DeleteNoteUseCase(repository)
    private val markTaskDoneUseCase = MarkTaskDoneUseCase(repository)
    private val rescheduleUseCase = RescheduleUseCase(repository)
    private val changeBoardListUsecase = ChangeBoardListUsecase(repository, boardRepository)

    /**
     * Runs on IO; the caller suspends until the lists are read.
     */
    suspend fun getBoardLists(): List<BoardList2> = runIo { boardRepository.loadAllLists() }

    suspend fun getBoardListMap(): Map<String, BoardListName> = runIo { boardRepository.loadListNames() }

    /**
     * Leaving the screen ends the undo of the last deletion; Cleared then lets the router go back.
     */
    fun undoDelete() {
        // With deletedNote cleared, a later UndoDeleteNote from the old snackbar is ignored.
        deletedNote = null
        sendEvent(UnplannedEffect.Cleared)
    }

    /**
     * UNSUPPORTED gets the same ErrorStateSource the view model starts with.
     */
    private fun createSource(mode: UnplannedKind): NoteSource = when (mode) {
        UnplannedKind.UNPLANNED_TASKS -> UnplannedTaskListSource()
        UnplannedKind.UNPLANNED_NOTES -> UnplannedNotesSection()
        UnplannedKind.OVERDUE_TASKS -> OverdueTasksSource(ReflogApp.requireInstance())
        UnplannedKind.BOARD_LIST_COMPLETED_TASKS -> BoardCompletedTasksSource()
        UnplannedKind.UNSUPPORTED -> ErrorStateSource()
    }

    /**
     * A source is kept while the screen keeps its kind, so its completed-tasks mode survives a new
     * view. The stored sort option is read back on every initialize.
     */
    private fun initialize(mode: UnplannedKind, extras: Map<String, Any>) {
        // Example: UNPLANNED_TASKS, then OVERDUE_TASKS, builds a new source. Initializing with
        // UNPLANNED_TASKS again keeps the existing one along with its params.
        if (!state.initialized || state.tasksMode != mode) {
            currentSource = createSource(mode)
        }
        params = extras
        currentSource.setParams(extras)
        // The stored index goes through fromIndex. Without one, the current sortMode stays.
        val sortMode = currentSource.getIntParam("sort_mode")?.let { fromIndex(it) } ?: state.sortMode
        // Only a stored Boolean true shows completed tasks; a missing or other value hides them.
        val showCompleted = currentSource.getParam("show_completed") == true
        reload(state.copy(tasksMode = mode, sortMode = sortMode, showCompletedTasks = showCompleted))
    }

    private fun reload(base: UnplannedTasksState = state) {
        // The base state is set first, so a new mode or flag shows before the fetch returns.
        updateState(base)
        launch {
            val items = runIo { currentSource.fetchItems(repository, params) }
            // The state at completion is copied, not base, so changes made during the fetch are
            // kept.
            updateState(state.copy(initialized = true, items = items))
            sendEvent(UnplannedEffect.Idle)
        }
    }

    /**
     * Only notes in the loaded list are found. A toggle for any other id does nothing.
     */
    private fun findNote(id: String): Note2? = state.items.firstOrNull { it.id == id }

    private fun toggleTaskStatus(noteId: String, isUndo: Boolean) {
        val note = findNote(noteId) ?: return
        launch {
            // A null result from the use case means no reload and no snackbar.
            val updated = markTaskDoneUseCase.updateItemStatus(note, NoteScreen.UNPLANNED_TASKS) ?: return@launch
            reload()
            // Only the first toggle offers an undo; the undo itself shows nothing.
            if (!isUndo) {
                // The message follows the new status: DONE gives mark_as_done_message, anything
                // else mark_as_undone_message.
                val message = if (updated.taskStatus == NoteStatus.DONE) R.string.mark_as_done_message else R.string.mark_as_undone_message
                sendEvent(UnplannedEffect.ShowSnackbar(fromResource(message), UnplannedAction.ToggleTaskStatus(noteId, true)))
            }
        }
    }

    private fun deleteNote(note: Note2) {
        launch {
            // The deletion is held and an undo offered only when the delete succeeded. The list is
            // fetched again either way.
            if (deleteNoteUseCase.deleteNote(note, NoteScreen.UNPLANNED_TASKS)) {
                deletedNote = note
                sendEvent(UnplannedEffect.ShowSnackbar(fromResource(R.string.note_deleted_message), UnplannedAction.UndoDeleteNote(note)))
            }
            reload()
        }
    }

    private fun undoDeleteNote(note: Note2) {
        // Only the deletion still held can be undone; it is stored again with its tags.
        if (deletedNote?.id != note.id) return
        deletedNote = null
        launch {
            // The held note is written back with deleted false, passing its tags and an empty set.
            repository.createOrUpdateNote(note.copy(deleted = false), note.tags, emptySet())
            reload()
        }
    }

    override fun handleAction(action: UiAction) {
        when (action) {
            is UnplannedAction.Initialize -> initialize(action.mode, action.extras)
            is UnplannedAction.ToggleViewMode -> {
                // Only show_completed is set on the source here, then the list is fetched with the
                // new flag in the state.
                currentSource.setParams(mapOf("show_completed" to action.showCompletedTasks))
                reload(state.copy(showCompletedTasks = action.showCompletedTasks))
            }
            is UnplannedAction.UpdateSortMode -> {
                currentSource.setIntParam("sort_mode", action.mode.sortCode)
                // No fetch follows a sort change.
                updateState(state.copy(sortMode = action.mode))
            }
            is UnplannedAction.ToggleTaskStatus -> toggleTaskStatus(action.noteId, action.isUndo)
            is UnplannedAction.UpdateBoardList -> launch {
                val list = action.list
                // A null list takes the note off its board list; otherwise it is moved to the
                // chosen list's id.
                if (list == null) {
                    changeBoardListUsecase.removeList(action.note)
                } else {
                    changeBoardListUsecase.move(action.note, list.id)
                }
                reload()
            }
            is UnplannedAction.UpdateTime -> launch {
                // The new date and time are combined into one Timestamp for the note's id.
                rescheduleUseCase.change(action.note.id, Timestamp.of(action.date, action.time))
                reload()
            }
            is UnplannedAction.DeleteNote -> deleteNote(action.note)
            is UnplannedAction.UndoDeleteNote -> undoDeleteNote(action.note)
            is BulkAction -> launch {
                // Bulk actions go through the handler, then the list is fetched again.
                bulkActionHandler.processAction(action)
                reload()
            }
        }
    }
}

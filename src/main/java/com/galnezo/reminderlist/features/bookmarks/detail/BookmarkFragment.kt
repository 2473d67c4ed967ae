/*
 * Shows the bookmark editor and passes everything the user does to BookmarkDetailViewModel as
 * actions. onViewCreated wires the toolbar, inputs, tag, priority and checklist components, then
 * dispatches Initialize, and the view model's state is rendered only once it is initialized. Saves
 * go through requestSave from the done button, the toolbar's navigation and back, and the view
 * model's events decide whether the screen closes or shows a snackbar.
 */
package com.galnezo.reminderlist.features.bookmarks.detail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import app.theme.emptyAsNull
import app.theme.find
import app.theme.fromCharSequence
import app.theme.text
import app.theme.toEditable
import app.theme.toString
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.checklist.ChecklistComponent
import com.galnezo.reminderlist.features.tags.manage.ManageTagsComponent
import com.galnezo.reminderlist.shared.ui.priority.PriorityBinder
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationType
import com.galnezo.reminderlist.widgets.dialogs.showConfirmationDialog
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * The bookmark (template) editor opened by BookmarkScreenKey: its title is the id of the bookmark
 * to edit, none creates one. Done and back save; delete asks first.
 */
class BookmarkFragment : BaseFragment() {

    private lateinit var viewModel: BookmarkDetailViewModel
    private lateinit var titleInput: EditText
    private lateinit var descriptionInput: EditText
    private lateinit var checklistComponent: ChecklistComponent
    private lateinit var manageTagsComponent: ManageTagsComponent
    private lateinit var toolbar: Toolbar2
    /**
     * The inputs are filled from the state only on the first render, so later renders for tags or
     * priority never overwrite typed text; onViewCreated resets this so a new view is filled
     * again.
     */
    private var editorInitialized = false

    /**
     * An empty or missing title counts as no id, which means create: no delete item, plus the
     * create title and screen name.
     */
    private val bookmarkId: String? get() = (screen as? BookmarkScreenKey)?.title?.emptyAsNull()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bookmark_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        editorInitialized = false
        toolbar = view.find(R.id.toolbar)
        toolbar.setTitle(fromCharSequence(getTitle(requireContext())))
        // Navigation saves with backRequested true, so an unchanged bookmark just closes.
        toolbar.setOnNavClick { requestSave(true) }
        toolbar.setMenuItems(toolbarItems().orEmpty())
        toolbar.setOnMenuItemClick { item, itemView -> onOptionSelected(item.key, itemView) }

        titleInput = view.find(R.id.title)
        descriptionInput = view.find(R.id.description)

        // The view model is scoped to this fragment, so it outlives a recreated view, and its
        // Initialize guard keeps the edits made so far.
        viewModel = ViewModelProvider(this, DetailViewModelFactory())[BookmarkDetailViewModel::class.java]
        manageTagsComponent = ManageTagsComponent(this, view) { action -> viewModel.dispatch(action) }
        PriorityBinder { state: BookmarkState -> state.priority }.bind(this, view.find(R.id.option_assign_priority), viewModel)
        checklistComponent = view.find(R.id.checklist_component)
        checklistComponent.attach(this, isPurchasePending = false)
        // A checklist created here is reported so the view model can delete it if the new bookmark
        // is left unsaved.
        checklistComponent.setOnChecklistCreated { checklist ->
            viewModel.dispatch(BookmarkDetailAction.UpdateChecklist(checklist))
        }
        // Done saves with backRequested false, so an unchanged bookmark shows the empty message
        // instead of closing.
        view.find<FloatingActionButton>(R.id.done_cta).setOnClickListener { requestSave(false) }

        // Before Initialize has run, the state holds no saved text, so nothing is rendered.
        viewModel.observe(viewLifecycleOwner) { state ->
            if (state.initialized) render(state)
        }
        addSubscription(viewModel.observeEvents(::processEvents))
        viewModel.dispatch(BookmarkDetailAction.Initialize(bookmarkId))
    }

    private fun render(state: BookmarkState) {
        if (!editorInitialized) {
            editorInitialized = true
            titleInput.text = state.savedTitle.toEditable()
            descriptionInput.text = state.savedDescription.toEditable()
        }
        manageTagsComponent.render(state.tags)
        checklistComponent.load(state.checklist.checklistId, "bookmark")
    }

    private fun requestSave(backRequested: Boolean) {
        viewModel.dispatch(
            BookmarkDetailAction.Save(titleInput.text(), descriptionInput.text(), checklistComponent.currentChecklist(), backRequested)
        )
    }

    /**
     * Every event that ends the editing pops the screen; the view model has finished any saving or
     * deleting before it sends the event.
     */
    private fun processEvents(event: TransientEvent) {
        when (event) {
            is BookmarkDetailState.Saved,
            is BookmarkDetailState.Deleted,
            is BookmarkDetailState.CancelledState,
            is BookmarkDetailState.ExitState -> screen?.popRouter()
            is BookmarkDetailState.EmptyState -> view?.showSnackbar(R.string.bookmark_empty_message)
            is BookmarkDetailState.ShowSnackbar -> view?.showSnackbar(event.text.toString(requireContext()))
        }
    }

    /**
     * Only an existing bookmark offers delete.
     */
    override fun toolbarItems(): List<ToolbarItem>? =
        if (bookmarkId != null) listOf(ToolbarItem.delete()) else null

    override fun onOptionSelected(option: String, view: View) {
        if (option == "delete") {
            // Delete is dispatched only after the user confirms.
            requireContext().showConfirmationDialog(ConfirmationType.DeleteConfirmation) {
                viewModel.dispatch(BookmarkDetailAction.Delete)
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Back runs the same save as the navigation button, with backRequested true.
        requestSave(true)
        return false
    }

    override fun onDestroyView() {
        // The check covers a view destroyed before onViewCreated assigned the checklist component.
        if (::checklistComponent.isInitialized) checklistComponent.clear()
        super.onDestroyView()
    }

    override fun getTitle(context: Context): String =
        context.getString(if (bookmarkId != null) R.string.bookmark_edit_screen_title else R.string.bookmark_create_screen_title)

    override fun screenName(): String = if (bookmarkId != null) "bookmark details" else "create bookmark"
}

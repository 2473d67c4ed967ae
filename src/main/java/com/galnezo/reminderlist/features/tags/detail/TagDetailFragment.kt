/*
 * Runs the tag editor screen for both an existing tag and a new one. Views send TagDetailIntent
 * values to TagDetailViewModel, state comes back through renderState, and one-shot effects come
 * back through processEvents, which posts results on ResultBus and pops the router. The
 * initialized flag is shared between onViewCreated and renderState, so the tag's stored text is
 * copied into the fields only once and later states never overwrite what the user typed. Saving,
 * whether from the button, from back or from a TagChanged reply, always goes through saveTag.
 */
package com.galnezo.reminderlist.features.tags.detail

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.features.search.SearchAction
import com.galnezo.reminderlist.features.search.SearchComponent
import com.galnezo.reminderlist.features.search.SearchMode
import com.galnezo.reminderlist.features.search.SearchViewModel
import com.galnezo.reminderlist.features.search.SearchViewModelFactory
import com.galnezo.reminderlist.features.tags.colors.ColorSheetDialog
import com.galnezo.reminderlist.features.tags.colors.setTagColor
import com.galnezo.reminderlist.util.showSnackbar
import com.galnezo.reminderlist.widgets.dialogs.showConfirmationDialog
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationType
import com.galnezo.reminderlist.widgets.menu.Toolbar2
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import app.theme.showKeyboard
import app.theme.text
import app.theme.makeMultilineWithoutEnter
import app.theme.requestEditFocus
import app.theme.show
import app.theme.toString
import app.theme.toEditable

/**
 * Serves both the edit screen (TagDetailPath) and the create screen (CreateTagPath). Each branch
 * below checks screen to pick its behaviour.
 */
class TagDetailFragment : BaseFragment() {
    private lateinit var title: EditText
    private lateinit var description: EditText
    private lateinit var viewModel: TagDetailViewModel
    private lateinit var tagColorView: ImageView
    private lateinit var fab: FloatingActionButton

    private var searchComponent: SearchComponent? = null
    /**
     * Set once the fields hold their starting text; on the create path it is set at once, so
     * renderState leaves the prefilled title alone.
     */
    private var initialized = false

    /**
     * Only the edit screen offers a delete item; the create screen gets no toolbar items.
     */
    override fun toolbarItems(): List<ToolbarItem>?
        = if (screen is TagDetailPath) {
            listOf(ToolbarItem.delete())
        } else null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Toolbar2.FragmentBinder.bind(this)

        title = view.findViewById(R.id.title)
        title.makeMultilineWithoutEnter(3)
        description = view.findViewById(R.id.description)
        fab = view.findViewById(R.id.done_cta)
        fab.setOnClickListener {
            saveTag(false)
        }

        // The view model must exist before observe and observeEvents below; states that are null
        // or not yet initialized are skipped.
        viewModel = ViewModelProvider(this, TagDetailViewModelFactory())[TagDetailViewModel::class.java]
        viewModel.observe(viewLifecycleOwner) { state ->
            if (state != null && state.initialized) {
                renderState(state)
            }
        }

        tagColorView = view.findViewById(R.id.tag_color)
        view.findViewById<View>(R.id.tag_color_container).setOnClickListener {
            // The sheet reports the picked colour as an UpdateTagColor intent, and the swatch
            // redraws on the next state.
            ColorSheetDialog(requireContext()) { color ->
                viewModel.dispatch(TagDetailIntent.UpdateTagColor(color))
            }.show()
        }
        // Effects such as TagSaved arrive here and are routed by processEvents.
        addSubscription(viewModel.observeEvents(::processEvents))

        val screen = screen as? TagDetailPath
        if (screen != null) {
            screen.backEnabled // value not used here
            // An empty id means there is nothing to load, so the screen closes itself instead of
            // showing an empty editor.
            if (screen.tagId.isNotEmpty()) {
                setupSearch(view, screen.tagId)
                viewModel.dispatch(TagDetailIntent.LoadState(screen.tagId))
            } else {
                screen.popRouter()
            }
        }
        val screen1 = this.screen as? CreateTagPath
        if (screen1 != null) {
            // Prefills the title and puts the cursor after it; for example, "Home" leaves the
            // cursor at position 4.
            title.text = screen1.title.toEditable()
            title.setSelection(screen1.title.length)
            title.showKeyboard()
            viewModel.dispatch(TagDetailIntent.LoadState(null))
            initialized = true
        }
    }

    private fun renderState(state: TagDetailState) {
        // Copies the tag's text only on the first state that carries a tag; later states leave the
        // fields as typed.
        state.tag?.takeIf { !initialized }?.let {
            title.text = it.name.toEditable()
            description.text = it.description.toEditable()
            initialized = true
        }
        title.requestEditFocus()
        description.requestEditFocus()

        // The colour swatch, unlike the text, follows every state.
        tagColorView.setTagColor(state.tagColor)
    }

    /**
     * Reads both fields as they are now and sends them with backRequested; the button passes false
     * and onBackPressed passes true.
     */
    private fun saveTag(backRequested: Boolean) {
        val title = title.text()
        val description = description.text()
        viewModel.dispatch(TagDetailIntent.Save(title, description, backRequested))
    }

    override fun onOptionSelected(option: String, view: View) {
        // Only the delete option is acted on; any other option string is ignored.
        when (option) {
            "delete" -> showDeleteDialog()
        }
    }

    private fun setupSearch(view: View, tagId: String) {
        // A ViewStub can be inflated only once; this runs once per created view, and only for a
        // non-empty tag id.
        view.findViewById<ViewStub>(R.id.sr_component_stub).inflate()
        val searchViewModel = ViewModelProvider(
            this,
            SearchViewModelFactory()
        )[SearchViewModel::class.java]
        // Hides the done button while the search field has focus and shows it again when focus
        // leaves.
        searchComponent = SearchComponent(this, searchViewModel, SearchMode.TAG, view) { isSearchFocused ->
            fab.show(!isSearchFocused)
        }
        searchViewModel.dispatch(SearchAction.InitializeTagSearch(tagId))
    }

    private fun processEvents(transientEvent: TransientEvent) {
        when (transientEvent) {
            is TagDetailEffect.TagSaved -> {
                ResultBus.defaultBus().postResult(
                    "tag_updated",
                    transientEvent.tag.wrap()
                )
                screen?.popRouter()
            }
            is TagDetailEffect.TagDeleted -> {
                ResultBus.defaultBus().postResult(
                    "tag_deleted",
                    transientEvent.tag.wrap()
                )
                screen?.popRouter()
            }
            is TagDetailEffect.DuplicateTitle -> view?.showSnackbar(R.string.duplicate_tag_message)
            is TagDetailEffect.TagNotSaved -> view?.showSnackbar(transientEvent.message.toString(requireContext()))
            is TagDetailEffect.TagChanged -> saveTag(false)
            is TagDetailEffect.TagUnchanged -> screen?.popRouter()
        }
    }

    private fun showDeleteDialog() {
        // Deletion is dispatched only after the user confirms; the TagDeleted effect then closes
        // the screen.
        requireContext().showConfirmationDialog(ConfirmationType.DeleteTagConfirmation) {
            viewModel.dispatch(TagDetailIntent.DeleteTag)
        }
    }

    /**
     * Closes the screen only after the user confirms discarding.
     */
    private fun showDiscardDialog() {
        requireContext().showConfirmationDialog(
            ConfirmationType.DiscardConfirmation
        ) { screen?.popRouter() }
    }

    override fun onBackPressed(): Boolean {
        // Back sends a Save with backRequested true instead of popping here; the pop comes from
        // processEvents on TagSaved or TagUnchanged.
        saveTag(true)
        return false
    }

    override fun getTitle(context: Context): String {
        return if (screen is TagDetailPath) {
            context.getString(R.string.tag_detail_screen_title)
        } else {
            context.getString(R.string.create_tag)
        }
    }

    override fun screenName(): String {
        return if (screen is TagDetailPath) {
            "tag detail"
        } else {
            "create tag"
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tag_detail_layout, container, false)
    }

    override fun onDestroyView() {
        // The search component is released before the base teardown; it is null when no search was
        // set up.
        searchComponent?.release()
        super.onDestroyView()
    }
}

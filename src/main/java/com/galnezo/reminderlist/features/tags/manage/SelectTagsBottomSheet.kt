/*
 * Shows a bottom sheet for picking tags, split into selected, recently used and remaining badge
 * lists. show() finds the views and wires the badge callbacks, then initialize() seeds the
 * selection and loads tags on the main dispatcher. Every change goes through setState, which
 * replaces the immutable SelectTagsState and redraws all three lists. Dismissing the sheet passes
 * the current selection to onSelected.
 */
package com.galnezo.reminderlist.features.tags.manage

import android.content.Context
import android.view.View
import android.widget.TextView
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.mini
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.features.tags.BadgeFlexView
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.ViewBinder
import app.theme.onDelta
import app.theme.show
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SelectTagsBottomSheet(
    private val context: Context,
    private val onSelected: (tags: Map<String, MiniTag>) -> Unit
) {
    /**
     * Replaced wholesale through copy() in setState, and render() reads only this value.
     */
    private var state: SelectTagsState = SelectTagsState()
    /**
     * The view fields are assigned in show(), so initialize() and render() must not run before it.
     */
    private lateinit var selectedTagsHeader: TextView
    private lateinit var recentTagsHeader: View
    private lateinit var allTagsHeader: View
    private lateinit var selectedTagsContainer: BadgeFlexView
    private lateinit var recentTagsContainer: BadgeFlexView
    private lateinit var allTagsContainer: BadgeFlexView
    private lateinit var createTagCta: View

    private fun initialize(selectedTags: Map<String, MiniTag>) {
        val repository = DbTagRepository.getInstance()
        // Assigned directly rather than through setState, so nothing is drawn until the tags are
        // loaded.
        state = state.copy(selectedTags = selectedTags)
        GlobalScope.launch(Dispatchers.Main) {
            val tags = repository.search("").associateBy { it.id }
            val recentTags = repository.loadRecentlyUsed(5).associateBy { it.id }
            // Setting initialized lets render() stop returning early; all maps are keyed by tag
            // id, which render() uses for its exclusions.
            setState(state.copy(initialized = true, tags = tags, recentTags = recentTags, selectedTags = selectedTags))
        }
        createTagCta.setOnClickListener {
            // A newly created tag joins both the known tags and the selection, so it shows in the
            // selected list at once.
            CreateTagBottomSheet(context, repository) { tag ->
                setState(
                    state.copy(
                        tags = state.tags + (tag.id to tag.mini()),
                        selectedTags = state.selectedTags + (tag.id to tag.mini())
                    )
                )
            }.save()
        }
    }

    private fun render() {
        if (!state.initialized) {
            return
        }
        selectedTagsHeader.onDelta("tags_size", state.selectedTags.size) { view ->
            view.setText(if (state.selectedTags.isEmpty()) R.string.select_tag_no_tags_selected else R.string.select_tag_already_selected_tags)
            view.show(true)
        }
        selectedTagsContainer.bindTags(state.selectedTags.values.sortedBy { it.name })
        // Recent tags leave out selected ones, and all tags leave out both; with tags {a,b,c},
        // recent {a,b} and a selected, the three lists show a, b and c, each sorted by name.
        val recentTags = state.recentTags.values.filter { !state.selectedTags.containsKey(it.id) }
        recentTagsHeader.show(recentTags.isNotEmpty())
        recentTagsContainer.bindTags(recentTags.sortedBy { it.name })
        // Only tags that are neither selected nor already shown as recent
        val allTags = state.tags.values.filter { !state.selectedTags.containsKey(it.id) && !state.recentTags.containsKey(it.id) }
        allTagsHeader.show(allTags.isNotEmpty())
        allTagsContainer.bindTags(allTags.sortedBy { it.name })
    }

    private fun setState(newState: SelectTagsState) {
        state = newState
        render()
    }

    fun show(selectedTags: Map<String, MiniTag>) {
        val sheet = BottomSheetFactory.create(context, R.layout.select_tags_bottom_sheet_container)
        selectedTagsHeader = sheet.findViewById(R.id.selected_tags_header)!!
        recentTagsHeader = sheet.findViewById(R.id.recently_used_tags_header)!!
        allTagsHeader = sheet.findViewById(R.id.all_tags_header)!!
        selectedTagsContainer = sheet.findViewById(R.id.selected_tags_container)!!
        recentTagsContainer = sheet.findViewById(R.id.recently_used_tags_container)!!
        allTagsContainer = sheet.findViewById(R.id.all_tags_container)!!
        // Tapping a selected badge removes it; tapping a recent or all-tags badge adds it, and
        // render() then moves it into the selected list.
        selectedTagsContainer.tagCallback = { tag, _ -> setState(state.copy(selectedTags = state.selectedTags - tag.id)) }
        recentTagsContainer.tagCallback = { tag, _ -> setState(state.copy(selectedTags = state.selectedTags + (tag.id to tag))) }
        allTagsContainer.tagCallback = { tag, _ -> setState(state.copy(selectedTags = state.selectedTags + (tag.id to tag))) }
        createTagCta = sheet.findViewById(R.id.create_cta)!!
        ViewBinder.setOnClick(sheet, R.id.done_cta) { sheet.dismiss() }
        // Runs after the views are found because initialize() sets the click listener on
        // createTagCta.
        initialize(selectedTags)
        sheet.show()
        // The map handed back is whatever state holds at dismissal, including tags created in the
        // sheet.
        sheet.setOnDismissListener {
            onSelected(state.selectedTags)
        }
    }
}

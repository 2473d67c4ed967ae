package com.galnezo.reminderlist.features.tags.manage

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.mini
import com.galnezo.reminderlist.core.db.repository.DbTagRepository
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.features.note.mergeTagMaps
import com.galnezo.reminderlist.features.tags.BadgeFlexView
import com.galnezo.reminderlist.widgets.BottomSheetFactory
import com.galnezo.reminderlist.widgets.ViewBinder
import com.galnezo.reminderlist.widgets.dialogs.showConfirmationDialog
import com.galnezo.reminderlist.widgets.dialogs.ConfirmationType
import com.galnezo.reminderlist.util.runIo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Binds the tag badges to the latest state and turns taps into TagActions sent through dispatch.
 */
class ManageTagsComponent(
    private val fragment: BaseFragment,
    root: View,
    private val dispatch: (UiAction) -> Unit,
) {
    /**
     * Stays null until the first render, so taps that open the selection sheet do nothing before
     * then.
     */
    private var state: ManageTagsState? = null

    private val tagsContainer = root.findViewById<BadgeFlexView>(R.id.tags_container)
    private val repository = DbTagRepository.getInstance()
    /**
     * Scoped to the fragment, so the bus subscriptions outlive view re-creation rather than being
     * made per view.
     */
    private val viewModel = ViewModelProvider(fragment, ManageTagsViewModelFactory())[ManageTagsViewModel::class.java]

    init {
        // A tap flagged as remove drops the tag at once; a plain tap opens the options sheet.
        tagsContainer?.tagCallback = { tag, remove ->
            if (remove) {
                dispatch(TagAction.RemoveTag(tag))
            } else {
                showTagInfo(tag)
            }
        }
        tagsContainer?.addTagCallback = {
            state?.let { saveChanges(it) }
        }
        tagsContainer?.setOnClickListener {
            state?.let { saveChanges(it) }
        }
        // Only ReplaceTags and TagDeleted are forwarded; the subscription's lifetime is bound to
        // the fragment.
        fragment.addSubscription(viewModel.observeEvents { event ->
            when (event) {
                is TagAction.ReplaceTags -> dispatch(event)
                is TagAction.TagDeleted -> dispatch(event)
                else -> {}
            }
        })
    }

    fun render(state: ManageTagsState) {
        this.state = state
        // Pending additions and removals are applied over the existing tags, then sorted by name
        // so the badge order does not depend on map order.
        val list = mergeTagMaps(
            resource = state.existing,
            add = state.tagsToAdd,
            remove = state.tagsToRemove
        ).values.sortedWith(compareBy { it.name })
        tagsContainer?.bindTags(list)
    }

    private fun deleteTag(tag: MiniTag) {
        GlobalScope.launch(Dispatchers.Main) {
            // The tag is reloaded by id; if it no longer exists, nothing is dispatched, posted or
            // tracked.
            val tag = runIo { repository.findTagById(tag.id) }
            if (tag != null) {
                dispatch(TagAction.TagDeleted(tag.mini()))
                // This also reaches ManageTagsViewModel, which re-emits it as TagDeleted.
                ResultBus.defaultBus().postResult("tag_deleted", tag.wrap())
                track(Events.deleteTagEvent)
            }
        }
    }

    private fun editTag(tag: MiniTag) {
        EditTagBottomSheet(
            context = fragment.requireContext(),
            tagRepository = DbTagRepository.getInstance(),
            onSaved = { dispatch(TagAction.ReplaceTags(it.mini())) }
        ).save(tag)
    }

    private fun showTagInfo(tag: MiniTag) {
        val dialog = BottomSheetFactory.create(
            fragment.requireContext(),
            R.layout.tag_info_bottom_sheet_layout,
        )
        ViewBinder.setText(dialog, R.id.title, tag.name)
        ViewBinder.setOnClick(dialog, R.id.option_details, ShowDetailsClickListener(dialog, this, tag))
        ViewBinder.setOnClick(dialog, R.id.option_remove, RemoveTagClickListener(dialog, this, tag))
        ViewBinder.setOnClick(dialog, R.id.option_delete, DeleteTagClickListener(dialog, this, tag))
        dialog.show()
    }

    private fun saveChanges(state: ManageTagsState) {
        // The sheet starts from the merged selection, and its result replaces the whole list
        // through UpdateTags.
        val dialog = SelectTagsBottomSheet(fragment.requireContext()) { tagList ->
            dispatch(TagAction.UpdateTags(tagList.values.toSet()))
        }
        dialog.show(state.selectedTags())
    }

    private class ShowDetailsClickListener(
        private val dialog: BottomSheetDialog,
        private val component: ManageTagsComponent,
        private val tag: MiniTag
    ) : Function1<View, Unit> {
        override fun invoke(it: View) {
            component.editTag(tag)
            dialog.dismiss()
        }
    }

    private class RemoveTagClickListener(
        private val dialog: BottomSheetDialog,
        private val component: ManageTagsComponent,
        private val tag: MiniTag
    ) : Function1<View, Unit> {
        override fun invoke(it: View) {
            dialog.dismiss()
            component.dispatch(TagAction.RemoveTag(tag))
        }
    }

    private class DeleteTagClickListener(
        private val dialog: BottomSheetDialog,
        private val component: ManageTagsComponent,
        private val tag: MiniTag
    ) : Function1<View, Unit> {
        override fun invoke(it: View) {
            // The tag is only deleted once the user confirms
            component.fragment.requireContext().showConfirmationDialog(
                ConfirmationType.DeleteTagConfirmation
            ) {
                component.deleteTag(tag)
            }
            // The options sheet closes straight away, while the deletion still waits for the
            // confirmation callback.
            dialog.dismiss()
        }
    }
}

/*
 * Holds the state of the tag list screen and answers its UI actions: LoadState records the mode
 * and pre-selected ids once, starts a tag sync and loads tags for the current query. Every load
 * runs repository.search in a coroutine and goes through updateState, which also turns
 * pre-selected ids into selected tags on the first load only. Results on the bus for
 * "tag_updated", "tag_deleted" and "tags_synced" trigger a reload with the current query. Dismiss
 * posts the selection back on the bus as "tags_selected".
 */
package com.galnezo.reminderlist.features.tags.select

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions
import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.db.entity.MiniTag
import com.galnezo.reminderlist.core.db.entity.Tag
import com.galnezo.reminderlist.core.db.entity.mini
import com.galnezo.reminderlist.core.db.repository.TagRepository
import com.galnezo.reminderlist.core.networking.sync2.SyncJob

class TagListViewModel(
    private val allowSelect: Boolean,
    private val repository: TagRepository,
    private val syncTags: SyncJob,
    private val eventLogger: NoticeListener
) : StateViewModel<TagListState>(TagListState()) {


    init {

        addSubscription(ResultBus.defaultBus().subscribe("tag_updated") { tag ->
            ResultBus.defaultBus().cancelResult("tag_updated")
            loadTags(state.query)
            if (allowSelect)
            {
                // The bus payload is cast to Tag, so "tag_updated" must carry a Tag; the tag is
                // then added to the selection by going back through handleAction.
                dispatch(TagListEvent.AddTag((tag as Tag).mini()))
            }
        })
        addSubscription(ResultBus.defaultBus().subscribe("tag_deleted") { _ ->
            ResultBus.defaultBus().cancelResult("tag_deleted")
            loadTags(state.query)
        })
        addSubscription(ResultBus.defaultBus().subscribe("tags_synced") { _ ->
            ResultBus.defaultBus().cancelResult("tags_synced")
            loadTags(state.query)
        })
    }

    private fun loadTags(query: String) {
        launch {
            val tags = repository.search(query)
            updateState(tags, query)
        }
    }

    private fun updateState(tags: List<MiniTag>, query: String)
    {
        // This two-argument overload is separate from the base updateState that takes a whole
        // state.
        var preSelected = state.selectedTags
        // Pre-selected ids are resolved against the loaded tags only once
        if (!state.loadedPreSelected)
        {
            // Example: preSelectedIds {1, 3} and loaded ids {1, 2} give a selection holding only
            // tag 1. Since loadedPreSelected becomes true below, id 3 is never matched later, even
            // when another query would load it.
            preSelected = tags.filter { e -> state.preSelectedIds.contains(e.id) }.toSet()
        }
        updateState(state.copy(
            allTags = tags,
            query = query,
            loadedPreSelected = true,
            selectedTags = preSelected
        ))
        // A search event is logged only for a non-empty query, with a flag telling whether the
        // search found nothing.
        if (query.isNotEmpty())
        {
            eventLogger.onNoticeShown(Events.searchTags(tags.isEmpty()))
        }
    }


    override fun handleAction(action: UiActions.UiAction) {
        when(action)
       {
           is TagListEvent.LoadState -> {
               // Only the first LoadState stores the mode and ids and starts a sync. Setting
               // loadedPreSelected to false makes the next updateState resolve the ids, and later
               // LoadStates only reload.
               if (!state.initialized) {
                   setStateSilently(state.copy(initialized = true, preSelectedIds = action.preSelectedIds,
                       loadedPreSelected = false, mode = action.mode))
                   syncTags.syncTags()
               }
               loadTags(state.query)
           }
           is TagListEvent.Dismiss -> {
               // The result is posted before EmptyTagSelect is sent.
               ResultBus.defaultBus().postResult("tags_selected", state.selectedTags.wrap())
               sendEvent(EmptyTagSelect.INSTANCE)
           }
           is TagListEvent.TagTapped -> {
               // Modes other than SELECT and VIEW ignore taps.
               when (state.mode) {
                   TagSelectMode.SELECT -> dispatch(TagListEvent.AddTag(action.tag))
                   TagSelectMode.VIEW -> sendEvent(ViewTag(action.tag))
                   else -> {}
               }
           }
           is TagListEvent.UpdateQuery -> {
               // state.query changes only when a search finishes in updateState, so the comparison
               // is against the last loaded query.
               if (state.query != action.query) {
                   loadTags(action.query)
               }
           }
           is TagListEvent.RemoveTag -> {
               updateState(state.copy(selectedTags = state.selectedTags - action.tag))
           }
           is TagListEvent.AddTag -> {
               updateState(state.copy(selectedTags = state.selectedTags + action.tag))
           }
       }
    }
}

/*
 * Turns checklist UI actions into repository writes and state updates for a single checklist.
 * handleAction dispatches each event, and most handlers launch a coroutine that saves an item
 * through ChecklistRepository. The handler then copies the saved result into state with dirty set,
 * re-saves the checklist with a fresh updated time and records an analytics event. A checklist
 * with an empty id counts as not yet stored: adding an item creates it first, and
 * updateCheckListToDb skips it. state.original keeps the checklist as loaded so rollbackChanges
 * can write it back.
 */
package com.galnezo.reminderlist.features.checklist

import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.track
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.repository.ChecklistRepository
import com.galnezo.reminderlist.features.checklist.ChecklistEvent.AddItem
import com.galnezo.reminderlist.features.checklist.ChecklistEvent.DeleteItem
import com.galnezo.reminderlist.features.checklist.ChecklistEvent.Discard
import com.galnezo.reminderlist.features.checklist.ChecklistEvent.LoadChecklist
import com.galnezo.reminderlist.features.checklist.ChecklistEvent.Refresh
import com.galnezo.reminderlist.features.checklist.ChecklistEvent.UpdateItem
import com.galnezo.reminderlist.features.checklist.ChecklistEvent.UpdateItemsOrder
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.runIo
import org.threeten.bp.ZonedDateTime

class ChecklistViewModel(
        private val repository: ChecklistRepository
) : StateViewModel<ChecklistState>(ChecklistState()) {

  private fun addItem(title: String) {
    launch {
      // Held in a local variable because it is replaced by the newly stored checklist when the
      // current one has no id.
      var checklist = state.checklist
      var created = false

      // A checklist without an id has not been stored yet, so create it first
      if (checklist.id.isEmpty()) {
        checklist = fetchCheckList()
        created = true
      }

      // The new item's position is the current item count, so it goes last; with 3 items it gets
      // index 3.
      val index = checklist.items.size
      val item = createItem(title, checklist.id, index)
      val saved = repository.createOrUpdate(item)
      // When the save returns null, state and the stored checklist stay unchanged, but the
      // analytics events below are still tracked.
      if (saved != null) {
        updateState(state.copy(dirty = true, checklist = checklist.addItem(saved)))
        updateCheckListToDb(state.checklist)
      }

      if (created) {
        track(Events.checklistCreated(state.source))
        sendEvent(ChecklistMessage.ChecklistCreated(checklist))
      }
      track(Events.checklistItemAdded(state.source))
    }
  }

  /**
   * Stores a fresh empty checklist and returns the repository's entity, whose id the new item is
   * attached to.
   */
  internal suspend fun fetchCheckList(): Checklist {
    val checklist = emptyChecklist()
    return repository.createOrUpdateEntity(checklist)
  }

  suspend fun rollbackChanges() {
    val original = state.original
    // An original with an empty id was never stored, so there is nothing to restore; this is a
    // suspend function and needs a coroutine caller.
    if (original != null && original.id != "") {
      runIo { repository.replaceChecklist(original) }
    }
  }

  private fun deleteItem(item: ChecklistItem) {
    launch {
      // The item is deleted from storage before it is removed from state, and state is updated
      // without checking the delete's result.
      repository.delete(item)
      val checklist = state.checklist.removeItem(item)
      updateState(state.copy(dirty = true, checklist = checklist))
      updateCheckListToDb(state.checklist)
      track(Events.checklistItemDeleted(source = state.source))
    }
  }

  private fun initialize() {
    // Because of this guard, Refresh does nothing until Discard sets initialized back to false.
    if (!state.initialized) {
      launch {
        updateState(
                state.copy(
                        loading = true,
                        initialized = true,
                        dirty = false,
                        checklist = emptyChecklist()
                )
        )
      }
    }
  }

  private fun loadChecklist(id: String?, source: String) {
    // A repeated LoadChecklist with the same id and source is ignored; a null id never equals a
    // string id, so it always resets to an empty checklist.
    if (state.checklist.id != id || state.source != source) {
      if (id == null) {
        updateState(
                state.copy(
                        loading = true,
                        source = source,
                        initialized = true,
                        dirty = false,
                        checklist = emptyChecklist()
                )
        )
      } else {
        launch {
          val checklist = repository.loadCheckList(id)
          // If no checklist is found, state is left as it was; a found one is also kept as
          // original for rollback.
          if (checklist != null) {
            updateState(
                    state.copy(
                            loading = true,
                            original = checklist,
                            source = source,
                            initialized = false,
                            dirty = false,
                            checklist = checklist
                    )
            )
          }
        }
      }
    }
  }

  private fun updateCheckListToDb(checklist: Checklist) {
    // A checklist without an id has not been stored, so there is no record to update.
    if (checklist.id.isEmpty()) {
      return
    } else {
      launch { repository.createOrUpdateEntity(checklist.copy(updated = ZonedDateTime.now())) }
    }
  }

  private fun updateItem(item: ChecklistItem, field: String) {
    launch {
      val saved = repository.createOrUpdate(item.copy(updated = ZonedDateTime.now()))
      if (saved != null) {
        updateState(state.copy(dirty = true, checklist = state.checklist.updateItem(saved)))
        updateCheckListToDb(state.checklist)

        // Only a status change that leaves the item completed is tracked, not un-completing it.
        if (field == "status" && saved.completed) {
          track(Events.checklistItemCompleted(state.source))
        }
      }
    }
  }

  private fun updateOrder(newItems: List<ChecklistItem>) {
    val items = state.checklist.items

    // Lists of different lengths are rejected and nothing is written.
    if (newItems.size != items.size) {
      logInfo { "update check list item order size mismatch" }
      return
    }

    // Maps each item id to its stored order. With A(0), B(1), C(2) reordered to B, A, C, B and A
    // get new orders 0 and 1 and are written; C keeps order 2 and is not.
    val orderMap = items.map { it.id to it.order }.toMap()
    val updatedItems = mutableListOf<ChecklistItem>()
    val changedItems = mutableListOf<ChecklistItem>()
    val now = ZonedDateTime.now()

    // Only items whose position changed are written back
    newItems.forEachIndexed { index, item ->
      val oldIndex = orderMap[item.id]
      // An id missing from the current items is treated as moved.
      if (oldIndex == null || index != oldIndex) {
        val updated = item.copy(updated = now, order = index)
        changedItems.add(updated)
        updatedItems.add(updated)
      } else {
        updatedItems.add(item)
      }
    }

    // If nothing moved, no write, state change or tracking happens.
    if (changedItems.isNotEmpty()) {
      launch {
        repository.updateItemOrders(changedItems)
        updateState(state.copy(dirty = true, checklist = state.checklist.copy(items = updatedItems)))
        updateCheckListToDb(state.checklist)
        track(Events.checklistItemsReordered(state.source))
      }
    }
  }

  override fun handleAction(action: UiAction) {
    when (action) {
      is Refresh -> initialize()
      is Discard -> updateState(state.copy(initialized = false))
      is LoadChecklist -> loadChecklist(action.id, action.source)
      is AddItem -> addItem(action.title)
      is UpdateItem -> updateItem(action.item, action.change)
      is DeleteItem -> deleteItem(action.item)
      is UpdateItemsOrder -> updateOrder(action.items)
    }
  }
}

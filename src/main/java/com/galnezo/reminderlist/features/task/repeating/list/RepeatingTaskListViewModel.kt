/*
 * Holds the repeating-task list screen state and refreshes it from the database: reload reads all
 * repeating tasks and the board name map, then publishes both with initialized set to true. A
 * NoneEvent triggers a reload, plus a network fetch of repeating tasks while the state is not yet
 * initialized. When that sync later posts a positive count on the default result bus, the list
 * reloads again.
 */
package com.galnezo.reminderlist.features.task.repeating.list

import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.UiActions.UiAction
import com.galnezo.reminderlist.core.db.repository.BoardRepository
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbRepeatingTaskRepository
import com.galnezo.reminderlist.core.db.repository.RepeatingTaskRepository
import com.galnezo.reminderlist.core.networking.sync2.NetworkSyncRepeatingTasks
import com.galnezo.reminderlist.core.networking.sync2.SyncRepository

class RepeatingTaskListViewModel : StateViewModel<RepeatingTaskListState>(
    RepeatingTaskListState()) {

    private val reminderSync: SyncRepository = NetworkSyncRepeatingTasks.instance
    private val taskRepository: RepeatingTaskRepository = DbRepeatingTaskRepository.getInstance()
    private val completionRepository: BoardRepository = DbBoardRepository.getInstance()

    init {
        // Zero or negative counts are ignored, so a sync that brought nothing causes no extra
        // reload.
        val onCount: (Int) -> Unit = {
            if (it > 0) reload()
        }
        // reload once synced repeating tasks are reported, then clear the result
        val bus = ResultBus.defaultBus()
        addSubscription(bus.subscribe("repeating_tasks_synced") {
            if (it is Int) {
                onCount(it)
                bus.cancelResult("repeating_tasks_synced")
            }
        })
    }

    private fun reload() {
        launch {
            val items = taskRepository.getAll()
            val listAndNames = completionRepository.loadListNames()
            // initialized becomes true only here, and once it is true, later NoneEvents reload
            // without fetching from the network again.
            updateState(
                state.copy(tasks = items, boardMap = listAndNames, initialized = true)
            )
        }
    }

    override fun handleAction(action: UiAction) {
        when(action) {
            is RepeatingTaskListEvent.NoneEvent -> {
                reload()
                if (!state.initialized) {
                    reminderSync.fetch()
                }
            }
        }
    }

}

package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.features.user.UserStore

class LoginSync {

    suspend fun startSync(onProgressSync: (label: String, count: Int) -> Unit): Boolean {
        // Without a stored user nothing is synced, no progress is reported, and false is returned.
        if (UserStore.getInstance().getUser() == null) return false

        // The steps run in sequence in this fixed order, and each reports its label and count
        // before the next one starts.
        var count = TagSyncRepository.getInstance().syncTags()
        onProgressSync("tags", count)

        count = NetworkSyncBoard.getInstance().countBoardLists()
        onProgressSync("lists", count)

        count = NetworkSyncNotes.getInstance().countNotes()
        onProgressSync("notes", count)

        count = NetworkSyncRepeatingTasks.getInstance().fetchAll()
        onProgressSync("repeating_tasks", count)

        count = ReminderSync.getInstance().countReminders()
        onProgressSync("reminders", count)

        count = NetworkBookmarkSync.getInstance().getAllCount()
        onProgressSync("templates", count)

        return true
    }
}

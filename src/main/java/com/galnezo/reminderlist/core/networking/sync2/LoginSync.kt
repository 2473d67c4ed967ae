/*
 * Runs the post-login fetch across six sync sources in a fixed order, passing each label and its
 * returned count to the callback as it completes, and returns whether a user was present.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.features.user.UserStore

class LoginSync {

    suspend fun startSync(onProgressSync: (label: String, count: Int) -> Unit): Boolean {
        // Without a stored user, nothing is fetched and no progress is reported.
        if (UserStore.getInstance().user == null) return false

        var count = TagSyncRepository.instance.fetchAll()
        onProgressSync("tags", count)

        count = NetworkSyncBoard.instance.countBoardLists()
        onProgressSync("lists", count)

        count = NetworkSyncNotes.instance().fetchAllNotes()
        onProgressSync("notes", count)

        count = NetworkSyncRepeatingTasks.instance.fetchAll()
        onProgressSync("repeating_tasks", count)

        count = ReminderSync.getInstance().countReminders()
        onProgressSync("reminders", count)

        count = NetworkBookmarkSync.getInstance().getAllCount()
        onProgressSync("templates", count)

        return true
    }
}

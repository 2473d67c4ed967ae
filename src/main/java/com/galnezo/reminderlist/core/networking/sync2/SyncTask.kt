package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.base.wrap
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.features.user.UserStore
import com.galnezo.reminderlist.util.runMain
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Pulls the user's reminders from the server in the background (ReminderSync) and posts how many
 * were saved or deleted as "reminders_synced". Signed-out users have nothing to pull.
 */
class SyncTask private constructor() {

    fun sync() {
        if (!UserStore.getInstance().isSignedIn) return
        GlobalScope.launch {
            val count = ReminderSync.getInstance().countReminders()
            runMain { ResultBus.defaultBus().postResult("reminders_synced", count.wrap()) }
        }
    }

    companion object {
        fun create(): SyncTask = SyncTask()
    }
}

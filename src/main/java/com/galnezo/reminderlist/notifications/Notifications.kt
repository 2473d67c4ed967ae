package com.galnezo.reminderlist.notifications

import android.content.Context

object Notifications {

    /**
     * Creates the channels of every NotificationChannelType, so notifications can be posted to them.
     */
    fun init(context: Context) {
        NotificationChannelManager.createAllChannels(context)
    }
}

package com.galnezo.reminderlist.core.db

import android.content.Context
import com.galnezo.reminderlist.ReflogApp

/**
 * Hands out the one app database (ReflogApp.getAppDatabase()).
 */
object DatabaseProvider {
    /** The application whose data folder holds the database. */
    private val application: Context
        get() = ReflogApp.requireInstance()

    private val instance: ReflogDb by lazy { ReflogDb.open(application) }

    fun getDatabase(): ReflogDb = instance
}

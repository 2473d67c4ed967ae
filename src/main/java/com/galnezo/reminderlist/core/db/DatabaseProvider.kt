package com.galnezo.reminderlist.core.db

import android.content.Context

/**
 * Hands out the one app database (ReflogApp.getAppDatabase()).
 */
object DatabaseProvider {
    /**
     * The application whose data folder holds the database; ReflogApp once it is in the build.
     */
    lateinit var application: Context

    private val instance: ReflogDb by lazy { ReflogDb.open(application) }

    fun getDatabase(): ReflogDb = instance
}

package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.db.repository.DbTagRepository

internal object SyncDatabaseProvider : () -> DbTagRepository {
    /**
     * The tag repository through its one accessor.
     */
    override fun invoke(): DbTagRepository = DbTagRepository.getInstance()
}

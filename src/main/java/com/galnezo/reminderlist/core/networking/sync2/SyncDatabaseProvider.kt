package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.db.repository.DbTagRepository

internal object SyncDatabaseProvider : () -> DbTagRepository {
    /**
     * Goes through SyncDatabaseHolder, not a getInstance on DbTagRepository.
     */
    override fun invoke(): DbTagRepository = DbTagRepository.SyncDatabaseHolder.getInstance()
}

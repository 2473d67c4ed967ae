package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.db.repository.DbNoteRepository

/**
 * Supplies the note repository by calling DbNoteRepository.getInstance() each time it is invoked.
 */
internal object DatabaseProvider : () -> DbNoteRepository {
    override fun invoke(): DbNoteRepository = DbNoteRepository.getInstance()
}

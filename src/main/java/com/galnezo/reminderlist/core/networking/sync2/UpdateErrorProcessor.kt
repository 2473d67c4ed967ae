/*
 * Walks the error list from a sync update and logs each entry. Only checklist errors with code
 * STALE_UPDATE act: they mark the local checklist stale at the current epoch second.
 */
package com.galnezo.reminderlist.core.networking.sync2

import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.networking.model.UpdateError
import com.galnezo.reminderlist.util.logDebug
import org.threeten.bp.ZonedDateTime

internal object UpdateErrorProcessor {

    fun processErrors(errors: List<UpdateError>) {
        errors.forEach {
            logDebug { "Process sync error: $it" }
            when (it.entityType) {
                "checklist" -> handleStaleUpdate(it)
            }
        }
    }

    private fun handleStaleUpdate(error: UpdateError) {
        if (error.code != "STALE_UPDATE") return

        // An id that is null or not an integer skips the error without any change.
        error.id?.toIntOrNull()?.let {
            DbChecklistRepository.getInstance()
                    .markStale(it, ZonedDateTime.now().toEpochSecond())
        }
    }
}

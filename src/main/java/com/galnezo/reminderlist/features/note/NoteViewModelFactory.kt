/*
 * ViewModelProvider factory that builds a NoteViewModel from shared instances: repositories from
 * getInstance(), the application from ReflogApp.requireInstance(), and AnalyticsTracker.instance.
 * It does not look at the requested modelClass and casts the result to T.
 */
package com.galnezo.reminderlist.features.note

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.db.repository.DbBoardRepository
import com.galnezo.reminderlist.core.db.repository.DbBookmarkRepository
import com.galnezo.reminderlist.core.db.repository.DbChecklistRepository
import com.galnezo.reminderlist.core.db.repository.DbNoteRepository
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.user.prefs.AnalyticsTracker
import com.galnezo.reminderlist.notifications.NotificationRepository

class NoteViewModelFactory() : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // ReflogApp.requireInstance() is called several times here, so the app instance must exist
        // before create runs; a new NotificationRepository is built on every call, while the
        // repositories come from their getInstance() accessors.
        return NoteViewModel(
            repository = DbNoteRepository.getInstance(),
            bookmarkRepository = DbBookmarkRepository.getInstance(),
            boardRepository = DbBoardRepository.getInstance(),
            checklistRepository = DbChecklistRepository.getInstance(),
            featureGuard = PurchaseValidator.PurchaseValidatorFactory.create(ReflogApp.requireInstance()),
            eventLogger = ReflogApp.requireInstance().dependencies,
            journeyLogger = AnalyticsTracker.instance,
            notificationOptions = NotificationRepository(
                context = ReflogApp.requireInstance(),
            ),
        ) as T
    }
}

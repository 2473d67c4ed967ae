package com.galnezo.reminderlist.features.board

import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseValidator

/** Checks access to the organizer feature. */
object OrganizerGuard {
    /**
     * Runs the organizer feature check, passing whether fewer than three lists exist.
     *
     * @param featureGuard [PurchaseValidator] used for the feature check.
     * @param lists Board lists counted against the limit.
     * @param block Receives the result of the check.
     */
    fun guardOrganizerAccess(
        featureGuard: PurchaseValidator,
        lists: Collection<BoardList2>,
        block: (Boolean) -> Unit
    ) {
        // Three or more lists count as reaching the limit, since only the size is checked; the
        // callback's result reaches block unchanged.
        featureGuard.validate(AddOnDialog.ORGANIZER, lists.size < 3) {
            block(it)
        }
    }
}

package com.galnezo.reminderlist.features.purchases

import android.content.Context
import android.view.View

/**
 * Policy layer for purchase validation.
 */
interface PurchaseValidator {

    /** Returns true if validation is needed for the dialog. */
    fun needsValidation(dialog: AddOnDialog): Boolean

    /**
     * Validate a dialog and report the result through [cb].
     */
    fun validate(
        dialog: AddOnDialog,
        onChange: Boolean = false,
        cb: (Boolean) -> Unit,
    )

    /**
     * Suspending form of validate that returns the result instead of reporting it through a
     * callback.
     */
    suspend fun validateAsync(
        dialog: AddOnDialog,
        onChange: Boolean,
    ): Boolean

    /**
     * Only enabled and loading must be given; condition and failed default to no-ops, and
     * succeeded (a free trial started from the paywall) to enabled, so the action goes on.
     */
    fun validateFlow(
        v: View?,
        dialog: AddOnDialog,
        onChange: Boolean = false,
        condition: () -> Unit = {},
        enabled: () -> Unit,
        loading: () -> Unit,
        succeeded: () -> Unit = enabled,
        failed: () -> Unit = {},
    )

    /**
     * Like [validate] but honors the dirty flag.
     */
    fun validateDirty(
        dialog: AddOnDialog,
        onChange: Boolean = false,
    ): Boolean

    /** Checks whether the dialog's add-on is purchased. */
    fun checkPurchased(
        dialog: AddOnDialog,
        onChange: Boolean = false,
    ): Boolean

    /** Same as [checkPurchased] but honors the dirty flag. */
    fun checkPurchasedDirty(
        dialog: AddOnDialog,
        onChange: Boolean = false,
    ): Boolean

    object PurchaseValidatorFactory {
        /**
         * Each call returns a new AppFeatureGuard bound to the given context.
         */
        fun create(context: Context): PurchaseValidator = AppFeatureGuard(context)
    }
}

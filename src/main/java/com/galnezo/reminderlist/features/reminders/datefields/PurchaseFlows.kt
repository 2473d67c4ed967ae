package com.galnezo.reminderlist.features.reminders.datefields

import android.view.View
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseValidator

/**
 * The purchase check of a reminder option: [onAccess] runs when [targetFeature] may be used (on a
 * repeat too, when [allowRepeat]), [onLoginRequired] when it must be unlocked first.
 */
internal fun PurchaseValidator.validateFlow(
    anchorView: View?,
    targetFeature: AddOnDialog,
    allowRepeat: Boolean,
    onAccess: () -> Unit,
    onLoginRequired: () -> Unit
) = validateFlow(anchorView, targetFeature, allowRepeat, {}, onAccess, onLoginRequired)

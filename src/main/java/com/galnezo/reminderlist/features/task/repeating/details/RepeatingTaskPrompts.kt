package com.galnezo.reminderlist.features.task.repeating.details

import android.view.View
import app.router.Screen
import app.theme.SnackbarMessage
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.features.note.ChecklistState
import com.galnezo.reminderlist.features.purchases.AddOnDialog
import com.galnezo.reminderlist.features.purchases.PurchaseValidator
import com.galnezo.reminderlist.features.purchases.purchasePath
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaMessageComponent
import com.galnezo.reminderlist.features.task.repeating.RepeatingTask2
import com.galnezo.reminderlist.widgets.FreeQuotaComponentHolder
import com.galnezo.reminderlist.widgets.infosheet.InfoBottomSheetWithCtas
import com.galnezo.reminderlist.widgets.menu.ToolbarItem
import org.threeten.bp.LocalDate

/**
 * The editor's purchase check: [isValid] lets the editor stay without asking. Otherwise the
 * add-on sheet shows ([onAddTrial] runs once it is up), an upgrade opens the purchase screen
 * ([onMistake]) and a cancelled sheet leaves the editor ([onBack]); [onNotNow] runs when access is
 * granted.
 */
internal fun PurchaseValidator.validateFlow(
    view: View?,
    type: AddOnDialog,
    isValid: Boolean,
    onAddTrial: () -> Unit,
    onNotNow: () -> Unit,
    onMistake: () -> Unit,
    onBack: () -> Unit,
) = validateFlow(view, type, isValid, condition = onAddTrial, enabled = onNotNow, loading = onMistake, failed = onBack)

/**
 * A confirmation sheet with a title, its paragraphs and two buttons.
 */
internal fun InfoBottomSheetWithCtas.showResolved(
    title: SnackbarMessage,
    content: List<SnackbarMessage>,
    primaryText: SnackbarMessage,
    secondaryText: SnackbarMessage,
) = showResolved(header = title, content = content, positiveCta = primaryText, negativeCta = secondaryText)


/**
 * The purchase screen of [addOn].
 */
internal fun purchasePath(addOn: AddOnDialog): Screen<*> = addOn.purchasePath()

internal fun FreeQuotaMessageComponent.bind(freeQuotaContent: FreeQuotaContent, onPurchase: () -> Unit) =
    bind(freeQuotaContent, onPurchase)

internal fun <T : View> FreeQuotaComponentHolder<T>.getComponent(): T = component()

internal fun FreeQuotaComponentHolder<*>.setVisible(visible: Boolean) {
    isShown = visible
}

/**
 * A new task only offers the info; a saved one can be deleted.
 */
internal fun ToolbarItem.Companion.forNewItem() = info()

internal fun ToolbarItem.Companion.forExistingItem() = delete()

/**
 * The checklist shown in the editor.
 */
internal val ChecklistState.created: String?
    get() = checklistId

/**
 * The day the series starts.
 */
internal val RepeatingTaskState.createdAt: LocalDate
    get() = startDate

/**
 * Drops the event subscription with the view.
 */
internal fun BaseFragment.observeEvents(unsubscribe: () -> Unit) = addSubscription(unsubscribe)

internal val RepeatingTask2.id: String
    get() = taskId

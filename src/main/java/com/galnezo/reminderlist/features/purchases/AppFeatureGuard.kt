/*
 * Decides whether a paid add-on may be used, and shows the upsell sheet when it may not. A feature
 * passes if the caller marks it available, the entitlement store holds its add-on, or a trial is
 * active. validate runs that check in a coroutine and returns the answer through a callback, and
 * validateFlow uses validate to either go ahead or offer a trial or an upgrade.
 */
package com.galnezo.reminderlist.features.purchases

import android.content.Context
import android.view.View
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.data.settings.TrialStatus
import com.galnezo.reminderlist.data.settings.TrialStatusImpl
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.util.runIo
import com.galnezo.reminderlist.util.runMain
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppFeatureGuard(private val context: Context) : PurchaseValidator {

    private val entitlements: EntitlementStore = EntitlementStore.getInstance()
    private val trialStatus: TrialStatus = TrialStatusImpl(context)

    private fun isEntitled(feature: AddOnDialog): Boolean =
        entitlements.isEntitled(feature.addOn)

    override fun checkPurchased(feature: AddOnDialog, available: Boolean): Boolean {
        // The checks stop at the first true value, so available=true skips both lookups; for
        // example, available=false with no entitlement and an active trial gives true.
        return available || isEntitled(feature) || trialStatus.isTrialActive()
    }

    override fun validate(
        feature: AddOnDialog,
        available: Boolean,
        onValidated: (ok: Boolean) -> Unit
    ) {
        // Checks off the main thread, then reports the result on the main thread
        GlobalScope.launch {
            val result = runIo { validateAsync(feature, available) }
            runMain { onValidated(result) }
        }
    }

    override suspend fun validateAsync(feature: AddOnDialog, available: Boolean): Boolean {
        return checkPurchased(feature, available)
    }

    /**
     * Depends only on whether a trial can still be offered, not on the feature passed in.
     */
    override fun needsValidation(feature: AddOnDialog): Boolean =
        trialStatus.isTrialAvailable()

    override fun validateFlow(
        anchor: View?,
        feature: AddOnDialog,
        available: Boolean,
        onShown: () -> Unit,
        onSuccess: () -> Unit,
        onUpgrade: () -> Unit,
        onFreeTrial: () -> Unit,
        onCancelled: () -> Unit
    ) {
        validate(feature, available) { isOk ->
            if (isOk) {
                onSuccess()
            } else {
                val isTrialAvailable = trialStatus.isTrialAvailable()
                val isTrialExpired = trialStatus.hasFreeTrialUsed()
                // Reached only when the check failed; the free-trial option shows only while a
                // trial is still available, and the ended notice shows when one was already used.
                PremiumSheet.showAddOnSheet(
                    context = context,
                    feature = feature,
                    showFreeTrial = isTrialAvailable,
                    showFreeTrialEnded = isTrialExpired,
                    onCancelled = onCancelled
                ) { mode ->
                    when (mode) {
                        PurchaseMode.FREE_TRIAL -> {
                            val settings = AppSettings(context)
                            // The trial is started for this feature's add-on before onFreeTrial
                            // runs, so the caller is told only after the settings call returns.
                            settings.startFreeTrial(feature.addOn, anchor)
                            onFreeTrial()
                        }

                        PurchaseMode.UPGRADE -> onUpgrade()
                        else -> {
                            //Nothing
                        }
                    }
                }
                // Runs as soon as the sheet has been requested, not after the user picks an
                // option; the user's choice arrives later through the mode callback.
                onShown()
            }
        }
    }

    override fun checkPurchasedDirty(feature: AddOnDialog, available: Boolean): Boolean {
        // Unlike checkPurchased, an active trial does not count here, so only real availability or
        // an entitlement passes.
        return available || isEntitled(feature)
    }

    override fun validateDirty(feature: AddOnDialog, available: Boolean): Boolean {
        return available || entitlements.isEntitled(feature.addOn) || trialStatus.isTrialActive()
    }
}

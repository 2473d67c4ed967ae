/*
 * Decides whether to show a free-quota banner for one add-on and fills it with the trial days
 * left. checkFeatureGuard must run first, since it loads the purchase result from the validator
 * that shouldShowFreeQuota reads. showFreeQuotaMessage hides the banner unless the add-on is not
 * purchased and a free trial is active. Otherwise it binds the banner content and sends a tap to
 * the add-on purchase screen.
 */
package com.galnezo.reminderlist.features.purchases

import app.theme.show
import com.galnezo.reminderlist.core.BaseFragment
import com.galnezo.reminderlist.data.settings.AppSettings
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaContent
import com.galnezo.reminderlist.features.purchases.widgets.FreeQuotaMessageComponent
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.widgets.FreeQuotaComponentHolder

class FreeTrialController(
    private val featureGuard: PurchaseValidator,
    private val freeTrialComponent: AppSettings,
    private val addOnFeature: AddOnDialog
) {
    private val enabled = true
    /**
     * Starts true, so shouldShowFreeQuota returns false until checkFeatureGuard has run.
     */
    private var featureAllowed = true

    fun checkFeatureGuard() {
        featureAllowed = featureGuard.checkPurchased(addOnFeature)
    }

    fun isFreeTrialActive() = freeTrialComponent.isFreeTrialActive()

    /**
     * Returns the settings value unchanged and logs it together with the add-on. A null result
     * passes through to the caller.
     */
    fun getDaysLeftInTrial(): Int? {
        return freeTrialComponent.getDaysLeftInTrial().also {
            logDebug { "number of days left in trial: ${addOnFeature.addOn} -- $it" }
        }
    }

    fun showFreeQuotaMessage(
        fragment: BaseFragment,
        freeQuotaMessageComponent: FreeQuotaComponentHolder<FreeQuotaMessageComponent>
    ) {
        if (!shouldShowFreeQuota()) {
            freeQuotaMessageComponent.isShown = false
            return
        }
        if (!isFreeTrialActive()) {
            freeQuotaMessageComponent.isShown = false
            return
        }
        // If the days left are null, the banner shows 15 of 15 days.
        freeQuotaMessageComponent.component().apply {
            show(true)
            bind(
                FreeQuotaContent.create(
                    context = fragment.requireContext(),
                    daysLeft = getDaysLeftInTrial() ?: 15,
                    trialDays = 15
                )
            ) {
                // If the fragment has no screen, the tap does nothing.
                fragment.screen?.push(PurchaseScreenFactory.createAddOnScreen(addOnFeature))
            }
        }
    }

    /**
     * For example, enabled true and featureAllowed false gives true.
     */
    fun shouldShowFreeQuota() = enabled && !featureAllowed

}

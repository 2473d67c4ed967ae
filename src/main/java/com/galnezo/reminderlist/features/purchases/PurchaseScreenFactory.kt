/*
 * Chooses which purchase screen key to open, the showcase or a purchases list, from a remote flag
 * or the caller's choice.
 */
package com.galnezo.reminderlist.features.purchases

import app.router.Screen
import com.galnezo.reminderlist.data.flags.FeatureFlag
import com.galnezo.reminderlist.config.remote.FeatureFlags
import com.galnezo.reminderlist.features.purchases.showcase.ShowcaseScreenKey

object PurchaseScreenFactory {

    /**
     * Showcase is shown only when showcase for single add on feature is enabled.
     */
    fun createAddOnScreen(addon: AddOnDialog): Screen<*> {
        // A flag value of 1 opens the showcase. Any other value opens the list with only this
        // add-on and enabled set to false.
        return when (FeatureFlags.getInstance().getLongFlag(FeatureFlag.SHOWCASE_FOR_SINGLE_ADDON)) {
            1L -> ShowcaseScreenKey()
            else -> PurchasesScreenKey(addOns = listOf(addon.addOn), enabled = false)
        }
    }

    fun createPurchaseScreen(showcase: Boolean = true): Screen<*> {
        return if (showcase) ShowcaseScreenKey() else PurchasesScreenKey(
            addOns = emptyList(),
            enabled = false
        )
    }

    /**
     * The only factory path that sets enabled to true, and it passes no add-ons.
     */
    fun createFreeScreen() = PurchasesScreenKey(
        addOns = emptyList(),
        enabled = true
    )
}

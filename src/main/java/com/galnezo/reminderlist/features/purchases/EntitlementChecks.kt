package com.galnezo.reminderlist.features.purchases

import com.galnezo.reminderlist.data.billing.EntitlementStatus
import com.galnezo.reminderlist.data.billing.EntitlementStore

/**
 * Whether the account's entitlement unlocks [addOn]: a premium tier (1 and above) from the sync
 * server unlocks every add-on, and a pack Play Billing reports as bought (the add-on's own or
 * addon_pack_all) unlocks it. With nothing stored, nothing is unlocked.
 */
fun EntitlementStore.isEntitled(addOn: AddOn): Boolean =
    isPremium() || addOn.packIds.any { EntitlementStatus.isPurchased(getEntitlement(it)) }

package com.galnezo.reminderlist.features.purchases

import com.galnezo.reminderlist.data.billing.EntitlementStore

/**
 * Whether the account's entitlement, as the sync server last reported it, unlocks [addOn]: a premium
 * tier (1 and above) unlocks every add-on; with no entitlement stored nothing is unlocked.
 */
fun EntitlementStore.isEntitled(addOn: AddOn): Boolean = isPremium()

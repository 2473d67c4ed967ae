package com.galnezo.reminderlist.data.billing

/**
 * A Play product's state as billing last reported it (EntitlementStore.getEntitlement(productId)).
 */
enum class EntitlementStatus {
    PURCHASED,
    PENDING;

    companion object {
        /** Only a completed purchase counts; a pending payment or no report does not. */
        @JvmStatic
        fun isPurchased(status: EntitlementStatus?): Boolean = status == PURCHASED
    }
}

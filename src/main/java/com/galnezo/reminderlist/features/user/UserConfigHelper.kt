/*
 * Runs a throttled fetch of the signed-in user's config and stores any entitlement it carries.
 * Both early-return guards must pass before the request is sent.
 */
package com.galnezo.reminderlist.features.user

import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.sync2.SyncLogStore
import com.galnezo.reminderlist.core.networking.model.user.ConfigResponse
import com.galnezo.reminderlist.data.billing.EntitlementStore

/**
 * Fetches GET /config and persists the returned entitlement.
 */
internal object UserConfigHelper {
    suspend fun fetchConfig() {
        if(!UserStore.getInstance().isSignedIn) return
        // Throttled through SyncLogStore under the key "user_config" with an interval of 60,000.
        if(!SyncLogStore.instance.isDue("user_config", 60_000)) return

        val result = Requests.get<ConfigResponse>("/config")

        if(result.isSuccess && result.value != null) {
            // The "user_config" timestamp is removed only after a successful, non-null response; a
            // failed request leaves it unchanged.
            SyncLogStore.instance.removeTimestamp("user_config")
            result.value.entitlement?.let {
                EntitlementStore.getInstance().save(it)
            }
        }
    }
}

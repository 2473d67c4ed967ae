package com.galnezo.reminderlist.data.billing

import android.content.Context
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.networking.model.user.Entitlement
import com.galnezo.reminderlist.features.user.UserConfigHelper

/**
 * The account's entitlement as the sync server last reported it (on login, /profile, /config and
 * /account/orders), kept in the "entitlements" preferences. Nothing is entitled until the server
 * says so; logging out clears it.
 */
class EntitlementStore private constructor(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("entitlements", Context.MODE_PRIVATE)

    fun save(entitlement: Entitlement) {
        prefs.edit().putInt(TIER, entitlement.tier).apply()
    }

    /** The stored entitlement, or null when the server has reported none. */
    fun getEntitlement(): Entitlement? =
        if (prefs.contains(TIER)) Entitlement(prefs.getInt(TIER, 0)) else null

    fun isPremium(): Boolean = (getEntitlement()?.tier ?: 0) >= 1

    /** Asks the server for the signed-in account's entitlement (at most once a minute). */
    suspend fun refresh() {
        UserConfigHelper.fetchConfig()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val TIER = "tier"

        private val instance by lazy { EntitlementStore(ReflogApp.requireInstance()) }

        @JvmStatic
        fun getInstance(): EntitlementStore = instance
    }
}

package com.galnezo.reminderlist.data.billing

import android.content.Context
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.core.networking.model.user.Entitlement
import com.galnezo.reminderlist.features.user.UserConfigHelper

/**
 * The account's entitlement as the sync server last reported it (on login, /profile, /config and
 * /account/orders), and the Play products billing reports as bought or pending, kept in the
 * "entitlements" preferences. Nothing is entitled until the server or billing says so; logging out
 * clears it.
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

    /** What Play Billing last reported for [productId], or null when it reported nothing. */
    fun getEntitlement(productId: String): EntitlementStatus? =
        prefs.getString(PRODUCT + productId, null)?.let { name -> EntitlementStatus.values().firstOrNull { it.name == name } }

    /** Stores billing's product states; with [complete], products missing from [states] are dropped. */
    fun saveProducts(states: Map<String, EntitlementStatus>, complete: Boolean) {
        val editor = prefs.edit()
        if (complete) prefs.all.keys.filter { it.startsWith(PRODUCT) }.forEach { editor.remove(it) }
        states.forEach { (productId, status) -> editor.putString(PRODUCT + productId, status.name) }
        editor.apply()
    }

    /** Asks the server for the signed-in account's entitlement (at most once a minute). */
    suspend fun refresh() {
        UserConfigHelper.fetchConfig()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private const val TIER = "tier"
        private const val PRODUCT = "product_"

        @get:JvmName("lazyInstance")
        private val instance by lazy { EntitlementStore(ReflogApp.requireInstance()) }

        @JvmStatic
        fun getInstance(): EntitlementStore = instance
    }
}

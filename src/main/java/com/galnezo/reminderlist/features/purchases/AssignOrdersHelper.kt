package com.galnezo.reminderlist.features.purchases

import com.android.billingclient.api.Purchase as h_2
import com.galnezo.reminderlist.core.networking.Requests
import com.galnezo.reminderlist.core.networking.getOrNull
import com.galnezo.reminderlist.core.networking.model.orders.AssignOrder
import com.galnezo.reminderlist.core.networking.model.orders.AssignOrderRequest
import com.galnezo.reminderlist.core.networking.model.orders.AssignedOrderResponse
import com.galnezo.reminderlist.features.user.UserStore

/**
 * Handles posting purchase orders to the backend and retrieving assigned orders.
 */
object AssignOrdersHelper {
    /**
     * Sends the given purchases to the server so they can be attributed
     * to the logged-in account. Returns false when nobody is logged in or
     * the request yields no response.
     */
    suspend fun assignOrders(
        inapp: List<h_2>,
        subs: List<h_2>
    ): Boolean = UserStore.getInstance().runIfLoggedIn {
        val inappOrders = inapp.map { AssignOrder(productId = it.f(), orderId = it.d()) }
        val subsOrders = subs.map { AssignOrder(productId = it.f(), orderId = it.d()) }
        // Subscriptions go first and in-app orders second, so keep this argument order when
        // building the request.
        val req = AssignOrderRequest(subsOrders, inappOrders)
        val resp = Requests.post<AssignedOrderResponse>("/account/orders", req, true)
        // True means only that a response came back; its content is not checked. A logged-out user
        // gets false through the elvis operator.
        resp.getOrNull() != null
    } ?: false

    /**
     * Fetches all orders assigned to the current account. [forceFresh] is sent
     * to the server as the `refetch` flag.
     */
    suspend fun getAssignedOrders(forceFresh: Boolean): AssignedOrderResponse? =
        UserStore.getInstance().runIfLoggedIn {
            // The flag goes out as the string "1" or "0", so forceFresh = true sends refetch=1.
            val params = arrayOf("refetch" to if (forceFresh) "1" else "0")
            val resp =
                Requests.get<AssignedOrderResponse>("/account/orders", *params)
            // Null both when no response arrives and, through runIfLoggedIn, when nobody is logged
            // in.
            resp.getOrNull()
        }

    /**
     * Returns purchases not yet assigned according to the previously retrieved
     * [assigned] orders.
     */
    fun filterUnassignedPurchases(
        assigned: AssignedOrderResponse,
        inapp: List<h_2>,
        subs: List<h_2>
    ): List<h_2> {
        // Duplicate product IDs collapse to one map entry, which is fine because only key presence
        // is checked.
        val assignedInApp = assigned.purchases.associateBy { it.productId }
        val assignedSubs = assigned.subscriptions.associateBy { it.productId }
        // In-app purchases come first, then subscriptions, each in input order; empty inputs give
        // an empty list.
        val unassigned = mutableListOf<h_2>()
        for (purchase in inapp) {
            if (!assignedInApp.containsKey(purchase.sku)) unassigned += purchase
        }
        for (purchase in subs) {
            if (!assignedSubs.containsKey(purchase.sku)) unassigned += purchase
        }
        return unassigned
    }
}

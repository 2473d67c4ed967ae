/*
 * Drives a purchase screen: it connects a billing client, loads product details and owned
 * purchases for one-time ("inapp") and subscription products, acknowledges and saves entitlements,
 * and publishes an AppPurchaseState with items, a bundle, subscription summaries and banners. UI
 * actions enter through handleAction. Initialize opens the connection, and its success callback
 * runs loadData, which fills productDetails, inappDetails and subsDetails. purchaseProduct and
 * processPurchases look up SKUs in productDetails, and Restore only proceeds once both purchase
 * lists have loaded. Reload clears the lists and runs loadData again with forceRefresh.
 */
package com.galnezo.reminderlist.features.purchases

import app.theme.emptyAsNull
import app.theme.fromCharSequence
import app.theme.fromResource
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.galnezo.reminderlist.R
import com.galnezo.reminderlist.ReflogApp
import com.galnezo.reminderlist.analytics.Events
import com.galnezo.reminderlist.analytics.NoticeListener
import com.galnezo.reminderlist.core.ResultBus
import com.galnezo.reminderlist.core.StateViewModel
import com.galnezo.reminderlist.core.TransientEvents.TransientEvent
import com.galnezo.reminderlist.core.UiActions
import com.galnezo.reminderlist.data.billing.EntitlementStore
import com.galnezo.reminderlist.data.billing.EntitlementSync
import com.galnezo.reminderlist.util.logDebug
import com.galnezo.reminderlist.util.logInfo
import com.galnezo.reminderlist.util.openLink
import com.galnezo.reminderlist.widgets.presenter.DialogEvent
import kotlinx.coroutines.delay

class PurchaseViewModel(
    private val billingClient: BillingManager,
    private val purchaseKeeper: EntitlementStore,
    private val eventLogger: NoticeListener
) : StateViewModel<AppPurchaseState>(AppPurchaseState()) {

    /**
     * SKU details of both product types, joined in loadData. It is empty until the first
     * successful load and is reset to empty when either details query returns null, so SKU lookups
     * then find nothing.
     */
    private var productDetails: List<SkuDetails> = emptyList()
    /**
     * Holds owned Purchase objects from the last loadData, not SKU details. It is null before
     * loading or after a failed query, and assignOrdersToAccount then returns without any dialog
     * event.
     */
    private var inappDetails: List<Purchase>? = null
    private var subsDetails: List<Purchase>? = null

    /**
     * A null addOns list in Initialize becomes empty, and initialize expands an empty list to
     * every AddOn value. OpenLink with a null url does nothing.
     */
    override fun handleAction(action: UiActions.UiAction) {
        when (action) {
            is PurchaseEvent.Initialize -> initialize(action.addOns.orEmpty())
            is PurchaseEvent.StartPurchase -> purchaseProduct(action.sku)
            is PurchaseEvent.HandlePurchases -> processPurchases(action.purchases)
            is PurchaseEvent.Reload -> reload()
            is PurchaseEvent.Restore -> assignOrdersToAccount()
            is PurchaseEvent.OpenLink -> action.url?.let { ReflogApp.requireInstance().openLink(it) }
        }
    }

    /**
     * Ends the billing connection opened in initialize so it does not outlive the view model.
     */
    override fun onCleared() {
        super.onCleared()
        billingClient.endConnection()
    }

    /**
     * Queries details for the catalog's product ids as type "inapp". A null result makes loadData
     * treat the whole load as failed.
     */
    private suspend fun queryInappDetails() = billingClient.queryPurchases(SkuDetailsParams.newBuilder().also {
        it.setSkusList(
            ProductCatalog.instance.getProductIds()
        ); it.setType("inapp")
    }.build())

    private suspend fun querySubsDetails() = billingClient.queryPurchases(SkuDetailsParams.newBuilder().also {
        it.setSkusList(
            SubscriptionIds.instance.getPaidSubscriptionIds()
        ); it.setType("subs")
    }.build())

    /**
     * First dismisses the open dialog silently. If assignment succeeds, it dismisses without a
     * message and reloads. Otherwise it dismisses with the default message.
     */
    private fun assignOrdersToAccount() = launch {
        val inappDetails = inappDetails ?: return@launch
        val subsDetails = subsDetails ?: return@launch
        dispatchEvent(DialogEvent.DismissSilently)

        if (AssignOrdersHelper.assignOrders(inappDetails, subsDetails)) {
            dispatchEvent(DialogEvent.Dismiss())
            reload()
        } else
            dispatchEvent(DialogEvent.Dismiss.defaultMessage())
    }

    /**
     * Response code 0 counts as success, and a null purchasesList becomes empty. The Boolean
     * therefore separates a failed query, (false, []), from owning nothing, (true, []).
     */
    private fun queryInappPurchases(): Pair<Boolean, List<Purchase>> {
        val result = billingClient.buildPurchaseParams("inapp")
        return if (result.responseCode == 0) {
            logDebug { "purchases ok: " + result.purchasesList }
            Pair(true, result.purchasesList ?: emptyList())
        } else {
            logInfo { "query inapp-purchase error" }
            Pair(false, emptyList())
        }
    }

    private fun querySubsPurchases(): Pair<Boolean, List<Purchase>> {
        val result = billingClient.buildPurchaseParams("subs")
        return if (result.responseCode == 0) {
            logDebug { "purchases ok: " + result.purchasesList }
            Pair(true, result.purchasesList ?: emptyList())
        } else {
            logInfo { "query subscription-purchase error" }
            Pair(false, emptyList())
        }
    }

    /**
     * The subscription query runs only if the inapp query succeeded. Any failure returns (false,
     * []) and drops a list that was already fetched.
     */
    private fun queryAllPurchases(): Pair<Boolean, List<Purchase>> {
        val inapp = queryInappPurchases()
        if (!inapp.first) return Pair(false, emptyList())

        val subs = querySubsPurchases()
        if (!subs.first) return Pair(false, emptyList())

        return Pair(true, inapp.second + subs.second)
    }

    /**
     * Only purchases with state 1 are handled. Analytics events need a matching SKU in
     * productDetails, but acknowledgement runs for every state-1 purchase, whether or not its SKU
     * is found.
     */
    private fun processPurchases(purchases: List<Purchase>) {
        var purchasedAddon = false
        purchases.forEach { purchase ->
            if (purchase.purchaseState == 1) {
                val productDetail = productDetails.find { it.sku == purchase.sku }

                productDetail?.let {
                    val purchaseOrderId: String? = purchase.orderId

                    // Only order ids starting with "GPA" send the purchase event and mark the
                    // screen for dismissal. Prices are in micro-units, so 990000 gives 0.99.
                    if (purchaseOrderId?.startsWith("GPA") == true) {
                        eventLogger.onNoticeShown(
                            Events.purchase(
                                // Price is given in micro-units
                                value = productDetail.priceAmountMicros / 1_000_000.0,
                                currency = productDetail.priceCurrencyCode,
                                transactionId = purchaseOrderId.emptyAsNull() ?: "Promotions",
                                sku = purchase.sku,
                            )
                        )
                        purchasedAddon = true
                    }

                    // True only for a non-empty order id without the "GPA" prefix. For example,
                    // "GPA.1" gives fake 0, "X1" gives 1, and a null or empty id gives 0 with the
                    // transaction id "Promotions".
                    val isInapp = purchaseOrderId != null && purchaseOrderId.isNotEmpty() && purchaseOrderId.startsWith("GPA").not()
                    eventLogger.onNoticeShown(
                        Events.ecommercePurchaseAll(
                            value = productDetail.priceAmountMicros / 1_000_000.0,
                            currency = productDetail.priceCurrencyCode,
                            transactionId = purchaseOrderId?.emptyAsNull() ?: "Promotions",
                            sku = purchase.sku,
                            fake = if (isInapp) 1 else 0,
                        )
                    )
                }

                EntitlementSync.acknowledgeIfNeeded(billingClient, purchase)
            }
        }

        // Saves the whole incoming list with the flag false, including purchases whose state is
        // not 1. The dismiss is sent only after saving.
        EntitlementSync.saveEntitlements(purchaseKeeper, purchases, false)
        if (purchasedAddon)
            dispatchEvent(PurchaseAction.Dismiss)

        // After clearing pending results, it queries both types again and acknowledges and saves
        // them with the flag true. If either query fails, this step is skipped.
        ResultBus.clearPending()
        val allPurchases = queryAllPurchases()
        if (allPurchases.first) {
            allPurchases.second?.also { acknowledgePurchases(it) }
        }
    }

    /**
     * When the view model is already initialized and the client is ready, it skips reconnecting
     * and just reloads data. Otherwise it records the add-ons, with duplicates merged by toSet,
     * and opens the connection.
     */
    private fun initialize(addOns: List<AddOn>) {
        if (state.initialized && billingClient.isReady()) {
            updateState { copy(clientState = BillingState.READY) }
            loadData()
        } else {
            updateState {
                copy(
                    initialized = true,
                    addOns = addOns.ifEmpty { AddOn.values().toList() }.toSet(),
                    showAddonsAtTop = false
                )
            }
            // The first callback reports the result of the connection attempt. A false result, or
            // a call of the second callback, sets ERROR and error = true.
            billingClient.startConnection({ success ->
                if (success) {
                    updateState { copy(clientState = BillingState.READY, error = false) }
                    loadData()
                } else {
                    updateState { copy(clientState = BillingState.ERROR, error = true) }
                }
            }, {
                updateState { copy(clientState = BillingState.ERROR, error = true) }
            })
        }
    }

    /**
     * If a details query fails, only productDetails is cleared. inappDetails and subsDetails keep
     * their earlier values.
     */
    private fun loadData(forceRefresh: Boolean = false) = launch {
        val inappDetails = queryInappDetails()
        val subsDetails = querySubsDetails()

        if (inappDetails == null || subsDetails == null) {
            productDetails = emptyList()
            updateState { copy(error = true) }
            logInfo { "query details error" }
            return@launch
        }

        // forceRefresh is passed only by reload. Any assigned entitlement is saved through
        // EntitlementStore.getInstance(), not through purchaseKeeper.
        val assigned = AssignOrdersHelper.getAssignedOrders(forceRefresh)
        assigned?.entitlement?.also { EntitlementStore.getInstance().save(it) }

        productDetails = inappDetails + subsDetails

        // A failed query is stored as null, which also blocks Restore until a later load succeeds.
        val inapp = queryInappPurchases().let { if (it.first) it.second else null }
        val subs = querySubsPurchases().let { if (it.first) it.second else null }
        this@PurchaseViewModel.inappDetails = inapp
        this@PurchaseViewModel.subsDetails = subs

        if (inapp != null && subs != null) {
            acknowledgePurchases(inapp + subs)

            // Holds the owned purchases not yet assigned. It is null when there are no assigned
            // orders, so neither the banner nor assignedOrdersDiff is set.
            val assignedDiff = assigned?.let { AssignOrdersHelper.filterUnassignedPurchases(it, inapp, subs) }

            val addOns = state.addOns
            val currentPurchases = assigned?.assignedPurchases.orEmpty()
            val items = PurchaseListBuilder.buildItems(addOns, inappDetails, inapp, currentPurchases)
            val allAddOn = PurchaseListBuilder.buildAllAddOn(inappDetails, inapp, items)
            // The screen counts as purchased if any item or the bundle is bought.
            val isPurchased = items.any { it.bought } || allAddOn?.run { bought } == true

            val availableSubs = PurchaseMapper.buildSummaries(subsDetails + inappDetails, subs + inapp, assigned).toMutableList()
            val subsInappItems = PurchaseMapper.inAppItems(subsDetails + inappDetails)
            // With no summaries, no inapp purchases and assigned tier 1, an item with empty texts
            // is added. This keeps the list non-empty and forces SUBS mode.
            if (availableSubs.isEmpty() && inapp.isEmpty() && assigned?.entitlement?.tier == 1)
                availableSubs += PremiumItem("".toText(), "".toText())

            // Non-empty summaries give SUBS. Otherwise INAPP is used only when something is
            // bought, for example one bought item and no summaries. Every other case falls back to
            // SUBS.
            val availableMode = if (availableSubs.isNotEmpty()) ProductType.SUBS else if (isPurchased) ProductType.INAPP else ProductType.SUBS

            val banners = mutableListOf<AddOnBanner>()

            // The pay-once banner appears only in INAPP mode when at least one item is still
            // unbought.
            if (availableMode == ProductType.INAPP && items.isNotEmpty() && items.any { !it.bought })
                banners += AddOnBanner(
                    R.string.purchase_pay_once_banner_title.toResource(),
                    "".toText(),
                    R.drawable.ic_gift_outline_black_24dp)

            // This banner carries PurchaseEvent.Restore, so tapping its action runs
            // assignOrdersToAccount.
            if (assignedDiff?.isNotEmpty() == true)
                banners += AddOnBanner(
                    "".toText(),
                    R.string.orders_not_assigned_banner_title.toResource(),
                    R.drawable.ic_link_plus_black_24dp,
                    R.string.order_assign_cta.toResource(),
                    PurchaseEvent.Restore
                )

            updateState {
                copy(
                    mode = availableMode,
                    items = items,
                    bundle = allAddOn,
                    subs = subsInappItems,
                    subsPremiumItems = availableSubs,
                    error = false,
                    assignedOrdersDiff = assignedDiff?.size,
                    banners = banners
                )
            }
        } else {
            // When either purchase query failed, only the error flag changes. The previously shown
            // lists stay in state.
            updateState { copy(error = true) }
        }
    }

    /**
     * Acknowledges each purchase before saving them all with the flag true.
     */
    private fun acknowledgePurchases(purchases: List<Purchase>) {
        purchases.forEach { EntitlementSync.acknowledgeIfNeeded(billingClient, it) }
        EntitlementSync.saveEntitlements(purchaseKeeper, purchases, true)
    }

    /**
     * Clears the lists at once, then after 500 ms calls hasValidPurchase and reloads with
     * forceRefresh.
     */
    private fun reload() {
        updateState { emptyLists() }
        launch {
            delay(500)

            billingClient.hasValidPurchase()
            loadData(forceRefresh = true)
        }
    }

    /**
     * An SKU missing from productDetails does nothing. Otherwise it logs the event and asks the UI
     * to start the purchase flow with the matching details.
     */
    private fun purchaseProduct(sku: String) {
        productDetails.find { it.sku == sku }?.let { details ->
            eventLogger.onNoticeShown(Events.addonPurchase(details.sku))
            dispatchEvent(PurchaseAction.StartPurchaseFlow(details))
        }
    }

    /**
     * Applies the reducer to the current state and publishes the result.
     */
    private fun updateState(reduce: AppPurchaseState.() -> AppPurchaseState) = updateState(state.reduce())

    private fun dispatchEvent(event: TransientEvent) = sendEvent(event)

    private fun Int.toResource() = fromResource(this)

    private fun String.toText() = fromCharSequence(this)
}

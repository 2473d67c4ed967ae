// Stand-in for Play Billing's PurchasesResponseListener (billing 4.0.0); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

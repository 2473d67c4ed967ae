// Stand-in for Play Billing's PurchasesUpdatedListener (billing 4.0.0); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

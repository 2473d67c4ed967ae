// Stand-in for Play Billing's SkuDetailsResponseListener (billing 4.0.0); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

// Stand-in for Play Billing's BillingClientStateListener (billing 4.0.0); see BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

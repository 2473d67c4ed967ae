// Stand-in for Play Billing's SkuDetails (billing 4.0.0); see BillingClient. A store would give each
// product its own title, text and price; here every product is listed under its id at one plain price,
// with no subscription period and no free-trial period.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return sku;
    }

    public String getDescription() {
        return "";
    }

    public String getPrice() {
        return "USD 1.00";
    }

    public long getPriceAmountMicros() {
        return 1_000_000L;
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }

    public String getSubscriptionPeriod() {
        return "";
    }

    public String getFreeTrialPeriod() {
        return "";
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " (" + type + ")";
    }
}

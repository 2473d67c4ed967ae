// Stand-in for Play Billing's client (com.android.billingclient:billing 4.0.0), a store this build doesn't
// reach: it connects at once, lists every product the app asks for with plain details, owns nothing, and
// answers every purchase as not paid (the user cancelled). Nothing it does unlocks an add-on. Only the
// members the app calls are here, under the library's names; results come back on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /** Details for each product asked for, of the type asked for. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getType()));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /** Nothing is owned. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<>());
    }

    /** Nothing is owned. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<>()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.ERROR)));
    }

    /** No payment is taken: the purchase listener hears that the user cancelled, with no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }
}

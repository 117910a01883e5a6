/* Stand-in for Google Play Billing (see README): only the members that the app calls. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers as the store does for an account that has paid for nothing: no owned purchase, and a
 * purchase flow that ends unbought. Only a test's own call to setOwnedPurchasesForTest gives it
 * purchases. Every answer comes later, on the main thread.
 */
public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the purchases that the account owns from now on. */
    public static void setOwnedPurchasesForTest(Purchase... purchases) {
        owned.clear();
        for (Purchase purchase : purchases) {
            owned.add(purchase);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> list = new ArrayList<>(owned);
        main.post(() -> responseListener.onQueryPurchasesResponse(ok(), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(params.productType, responseListener);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skusList) {
            list.add(new SkuDetails(sku));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(ok(), list));
    }

    /** The flow ends unbought, or with ITEM_ALREADY_OWNED for an item that the account owns. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = BillingResponseCode.USER_CANCELED;
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(params.skuDetails.getSku())) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            }
        }
        final BillingResult result = new BillingResult(code, code == BillingResponseCode.USER_CANCELED ? "User canceled" : "Item already owned");
        main.post(() -> listener.onPurchasesUpdated(result, null));
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(ok()));
    }
}

/*
 * Stand-in for Play Billing's BillingClient (com.android.billingclient:billing is not served from
 * Maven Central, and the Play Store's billing service is not on this machine). The store behind it
 * is local and holds no purchases: connecting succeeds, and every purchase query answers OK with an
 * empty list, so nothing is paid for (only a test may set the store otherwise, setStore); it offers
 * no product, so a product query answers OK with an empty list. As in the library, answers arrive on the main thread, and a
 * query before the connection is set up answers SERVICE_DISCONNECTED.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.billing.BillingClientStateListener;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    /** The local store's purchases: none is ever made here (a test may set some). */
    private static volatile List<Purchase> storePurchases = Collections.emptyList();
    /** How connecting ends: OK, unless a test sets a store error. */
    private static volatile int setupResponseCode = BillingResponseCode.OK;

    /** For tests only: how connecting ends and the states of the purchases the store then reports. */
    public static void setStore(int setupCode, int... purchaseStates) {
        List<Purchase> purchases = new ArrayList<>();
        for (int state : purchaseStates) {
            purchases.add(new Purchase("test-" + purchases.size(), state));
        }
        setupResponseCode = setupCode;
        storePurchases = Collections.unmodifiableList(purchases);
    }
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        int code = setupResponseCode;
        mainHandler.post(() -> {
            ready = code == BillingResponseCode.OK;
            listener.onBillingSetupFinished(new BillingResult(code, ready ? "" : "Billing service unavailable on device."));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        final BillingResult result;
        final List<Purchase> purchases = new ArrayList<>();
        if (!ready) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        } else if (TextUtils.isEmpty(productType)) {
            result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Please provide a valid product type.");
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases.addAll(storePurchases);
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    public void queryProductDetailsAsync(String productType, List<String> productIds, ProductDetailsResponseListener listener) {
        final BillingResult result;
        if (!ready) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        } else if (TextUtils.isEmpty(productType) || productIds == null || productIds.isEmpty()) {
            result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Product type and ids must be set.");
        } else {
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        final List<ProductDetails> offered = new ArrayList<>();
        mainHandler.post(() -> listener.onProductDetailsResponse(result, offered));
    }
}

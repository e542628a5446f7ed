package org.telegram.messenger;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.billing.BillingClientStateListener;

/**
 * Keeps the connection to the store's billing client, started once at launch, and the purchases
 * the store reports as paid for (subscriptions and one-time products). Nothing is unlocked unless
 * the store reports a purchased item.
 */
public class BillingController implements PurchasesUpdatedListener, BillingClientStateListener {

    private static volatile BillingController instance;

    private final BillingClient billingClient;
    private final List<Purchase> subsPurchases = new ArrayList<>();
    private final List<Purchase> inappPurchases = new ArrayList<>();

    public static BillingController getInstance() {
        BillingController local = instance;
        if (local == null) {
            synchronized (BillingController.class) {
                local = instance;
                if (local == null) {
                    instance = local = new BillingController();
                }
            }
        }
        return local;
    }

    private BillingController() {
        billingClient = BillingClient.newBuilder(ApplicationLoader.applicationContext)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    public void startConnection() {
        if (billingClient.isReady()) {
            return;
        }
        billingClient.startConnection(this);
    }

    /** Whether the store reports any paid purchase. */
    public boolean hasActivePurchase() {
        synchronized (this) {
            for (Purchase p : subsPurchases) {
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) return true;
            }
            for (Purchase p : inappPurchases) {
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) return true;
            }
            return false;
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            FileLog.d("Billing: setup failed " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return;
        }
        queryPurchases(BillingClient.ProductType.SUBS, subsPurchases);
        queryPurchases(BillingClient.ProductType.INAPP, inappPurchases);
    }

    private void queryPurchases(String productType, List<Purchase> into) {
        billingClient.queryPurchasesAsync(productType, (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                FileLog.d("Billing: query " + productType + " failed " + result.getResponseCode());
                return;
            }
            synchronized (this) {
                into.clear();
                into.addAll(purchases);
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        FileLog.d("Billing: service disconnected");
        synchronized (this) {
            subsPurchases.clear();
            inappPurchases.clear();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        // Purchases made now are one-time or subscription alike: re-read both lists from the store.
        queryPurchases(BillingClient.ProductType.SUBS, subsPurchases);
        queryPurchases(BillingClient.ProductType.INAPP, inappPurchases);
    }

    /**
     * Starts buying one product: connects first if needed, then asks the store for the product.
     * A product the store doesn't offer ends with ITEM_UNAVAILABLE; onDone gets the response code on
     * the main thread.
     */
    public void launchPurchase(String productType, String productId, Utilities.Callback<Integer> onDone) {
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    BillingController.this.onBillingServiceDisconnected();
                    onDone.run(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    BillingController.this.onBillingSetupFinished(billingResult);
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        onDone.run(billingResult.getResponseCode());
                    } else {
                        queryProduct(productType, productId, onDone);
                    }
                }
            });
            return;
        }
        queryProduct(productType, productId, onDone);
    }

    private void queryProduct(String productType, String productId, Utilities.Callback<Integer> onDone) {
        billingClient.queryProductDetailsAsync(productType, Collections.singletonList(productId), (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onDone.run(result.getResponseCode());
            } else {
                if (details.isEmpty()) {
                    FileLog.d("Billing: the store does not offer " + productId);
                }
                onDone.run(details.isEmpty() ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : BillingClient.BillingResponseCode.OK);
            }
        });
    }
}

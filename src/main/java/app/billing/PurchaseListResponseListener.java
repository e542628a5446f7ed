package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Callback that receives a billing result and an untyped list of purchases.
 */
public abstract interface PurchaseListResponseListener {

    public abstract void onQueryPurchasesResponse(BillingResult result, List purchasesList);
}

package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Callback that receives a billing result and an untyped list of purchase history records.
 */
public abstract interface PurchaseHistoryResponseListener {

    public abstract void onPurchaseHistoryResponse(BillingResult result, List purchaseHistoryRecordList);
}

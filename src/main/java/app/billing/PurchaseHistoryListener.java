package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Listener for purchase history responses.
 */
public interface PurchaseHistoryListener {
    /**
     * Callback used to notify as to the response code and history records.
     *
     * @param productResult Result object contains response code and debug message.
     * @param purchaseHistoryRecordList List of purchase history records. May be an empty list.
     */
    void onPurchaseHistoryResponse(BillingResult productResult,
            List purchaseHistoryRecordList);
}

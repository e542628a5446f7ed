package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

/**
 * Listener for purchase updates.
 */
public interface PurchasesUpdatedListener {
    /**
     * Implement this method to get notifications for purchases updates.
     *
     * @param productResult Result object contains response code and debug message.
     * @param purchases List of updated purchases if present.
     */
    void onPurchasesUpdated(BillingResult productResult, List purchases);
}

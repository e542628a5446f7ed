/*
 * Callback contract for a purchases query: implementations receive the BillingResult status
 * together with a PurchasesResult carrying both purchases and pending purchases.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface PurchasesResultListener {
    /**
     * Called with the result of a purchases query.
     *
     * @param productResult Result object contains response code and debug message.
     * @param purchasesResult {@link PurchasesResult} holding the queried purchases.
     */
    void onPurchasesResult(
            BillingResult productResult, PurchasesResult purchasesResult);
}

/*
 * Stand-in for Play Billing's PurchasesResponseListener (com.android.billingclient:billing is not
 * served from Maven Central): receives the answer of BillingClient.queryPurchasesAsync.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

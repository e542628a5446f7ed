/*
 * Stand-in for Play Billing's ProductDetailsResponseListener (com.android.billingclient:billing is
 * not served from Maven Central): receives the answer of BillingClient.queryProductDetailsAsync.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}

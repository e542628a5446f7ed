/*
 * Stand-in for Play Billing's ProductDetails (com.android.billingclient:billing is not served from
 * Maven Central): one product the store offers. The stand-in store offers none.
 */
package com.android.billingclient.api;

public final class ProductDetails {

    private final String productId;
    private final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }
}

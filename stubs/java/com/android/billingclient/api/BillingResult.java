/*
 * Stand-in for Play Billing's BillingResult (com.android.billingclient:billing is not served from
 * Maven Central): a response code from BillingClient.BillingResponseCode and a debug message.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}

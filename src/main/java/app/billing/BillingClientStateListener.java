/*
 * Callback contract for billing connection events: setup completion with a result, and service
 * disconnection.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public abstract interface BillingClientStateListener {

    public abstract void onBillingServiceDisconnected();

    public abstract void onBillingSetupFinished(BillingResult billingResult);
}

package app.billing;

import com.android.billingclient.api.BillingResult;

/**
 * Callback that receives a consume operation's billing result together with the consumed purchase
 * token.
 */
public abstract interface ConsumeResponseListener {

    public abstract void onConsumeResponse(BillingResult result, String purchaseToken);
}

/*
 * Adapts a PurchaseListResponseListener into a Consumer of BillingResult, so code that only has a
 * result can still deliver a complete purchases response. The listener is captured at construction
 * and called once per accept.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

import java.util.function.Consumer$_CC;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Reports the billing result to the listener together with an empty purchase list.
 */
public final class PurchasesListConsumer implements Consumer {

    /**
     * Receives each accepted result.
     */
    public final PurchaseListResponseListener listener;

    public PurchasesListConsumer(PurchaseListResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object result) {
        // Anything other than a BillingResult or null fails here with ClassCastException.
        BillingResult billingResult = (BillingResult) result;
        // A new mutable list is created for each call, so separate responses never share a list
        // instance.
        ArrayList purchases = new ArrayList();
        listener.onQueryPurchasesResponse(billingResult, purchases);
    }

    @Override
    public Consumer andThen(Consumer action) {
        // Uses the default andThen behaviour, running this consumer before the given action.
        return Consumer$_CC.$default$andThen(this, action);
    }
}

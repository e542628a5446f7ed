/*
 * Answers a billing result by calling the purchases listener with that result and a
 * PurchasesResult built from two new, empty lists.
 */
package app.billing;

import androidx.core.util.Consumer;

import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;

public final class ResultConsumer implements Consumer {

    public final PurchasesResultListener handler;

    public ResultConsumer(PurchasesResultListener handler) {
        this.handler = handler;
    }

    @Override
    public final void accept(Object o) {
        // Any argument that is not a BillingResult throws ClassCastException here.
        BillingResult result = (BillingResult) o;
        PurchasesResult purchasesResult = new PurchasesResult(new ArrayList<>(), new ArrayList<>());
        handler.onPurchasesResult(result, purchasesResult);
    }

}

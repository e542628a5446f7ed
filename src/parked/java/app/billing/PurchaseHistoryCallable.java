/*
 * Callable that, when executed, runs BillingClientImpl.queryPurchases with the stored client,
 * PurchasesResultListener and ProtoSerializerHolder, letting the query be submitted to an
 * executor.
 */
package app.billing;

import java.util.concurrent.Callable;

public final class PurchaseHistoryCallable implements Callable<Void> {

  public final BillingClientImpl billingClient;
  public final PurchasesResultListener listener;
  public final ProtoSerializerHolder callback;

  public PurchaseHistoryCallable(
      BillingClientImpl billingClient,
      PurchasesResultListener listener,
      ProtoSerializerHolder callback) {
    this.billingClient = billingClient;
    this.listener = listener;
    this.callback = callback;
  }

  @Override
  public Void call() {
    BillingClientImpl.queryPurchases(billingClient, listener, callback);
    // The Void result is always null.
    return null;
  }
}

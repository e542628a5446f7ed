/*
 * Wraps a call to BillingClientImpl.queryProductDetails with the stored client,
 * ProductDetailsRequest and ProductDetailsCallback so it can run as a Callable; call always
 * returns null.
 */
package app.billing;

import java.util.concurrent.Callable;

public final class ProductDetailsCallable implements Callable<Void> {

  public final BillingClientImpl billingClient;
  public final ProductDetailsRequest task;
  public final ProductDetailsCallback callback;

  public ProductDetailsCallable(
      BillingClientImpl billingClient,
      ProductDetailsRequest task,
      ProductDetailsCallback callback) {
    this.billingClient = billingClient;
    this.task = task;
    this.callback = callback;
  }

  @Override
  public Void call() {
    BillingClientImpl.queryProductDetails(billingClient, task, callback);
    return null;
  }
}

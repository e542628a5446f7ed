/*
 * Queries purchase history for one product type and reports it to a PurchaseHistoryListener. call
 * waits for the billing connection, checks the type, then delegates to
 * BillingClientImpl.queryPurchaseHistory; every path notifies the listener once and returns null.
 * Failures before the query are also passed to BillingClientImpl.logFailure.
 */
package app.billing;

import android.text.TextUtils;

import com.google.android.gms.internal.play_billing.OoooO00_2;
import com.google.android.gms.internal.play_billing.o00O0O0o_2;

import java.util.Objects;

import java.util.concurrent.Callable;

public final class ProductTypeQueryTask implements Callable<Void> {

  public final PurchaseHistoryListener listener;
  public final String productType;

  public final BillingClientImpl billingClient;

  public ProductTypeQueryTask(
      BillingClientImpl billingClient,
      PurchaseHistoryListener listener,
      String productType,
      boolean legacy) {
    this.listener = listener;
    this.productType = productType;
    // Only the client is checked here, throwing at construction; a null type is caught later by
    // the empty-type check.
    this.billingClient = Objects.requireNonNull(billingClient);
  }

  @Override
  public Void call() {
    // If the connection is not ready within 30000, the listener gets OooO0O0_2.OooOO0 and no query
    // is made.
    if (!BillingClientImpl.waitForConnection(billingClient, 30000L)) {
      BillingClientImpl.logFailure(
          billingClient,
          o00O0O0o_2.SERVICE_CONNECTION_NOT_READY,
          9,
          com.android.billingclient.api.OooO0O0_2.OooOO0);
      listener.onPurchaseHistoryResponse(
          com.android.billingclient.api.OooO0O0_2.OooOO0,
          com.google.android.gms.internal.play_billing.Oooo0O0_2.OooOOo0());
      return null;
    }
    String productType = this.productType;
    // isEmpty treats both null and "" as missing.
    if (TextUtils.isEmpty(productType)) {
      OoooO00_2.OooOO0o("BillingClient", "Please provide a valid product type.");
      BillingClientImpl.logFailure(
          billingClient,
          o00O0O0o_2.EMPTY_PRODUCT_TYPE,
          9,
          com.android.billingclient.api.OooO0O0_2.OooO0o0);
      listener.onPurchaseHistoryResponse(
          com.android.billingclient.api.OooO0O0_2.OooO0o0,
          com.google.android.gms.internal.play_billing.Oooo0O0_2.OooOOo0());
      return null;
    }

    ProductResult productResult = BillingClientImpl.queryPurchaseHistory(billingClient, productType, false, 9);
    // Null records are swapped for the same Oooo0O0_2.OooOOo0() value the early-failure paths
    // pass.
    if (productResult.getRecords() != null) {
      listener.onPurchaseHistoryResponse(productResult.getBillingResult(), productResult.getRecords());
    } else {
      listener.onPurchaseHistoryResponse(
          productResult.getBillingResult(), com.google.android.gms.internal.play_billing.Oooo0O0_2.OooOOo0());
    }
    return null;
  }
}

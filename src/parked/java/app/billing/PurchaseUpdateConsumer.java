/*
 * Adapts a ProductDetailsRequest to the androidx Consumer interface: each billing result that
 * arrives is handed to the handler together with whatever details resultSource holds at that
 * moment.
 */
package app.billing;

import androidx.core.util.Consumer;

// Helper class that joins the handler with the result data, then forwards the combined result.
public final class PurchaseUpdateConsumer implements Consumer<com.android.billingclient.api.OooO00o_2> {
    public final ProductDetailsRequest handler;
    public final ProductDetailsCallback resultSource;

    public PurchaseUpdateConsumer(ProductDetailsRequest product, ProductDetailsCallback resultSource) {
        this.handler = product;
        this.resultSource = resultSource;
    }

    @Override
    public final void accept(com.android.billingclient.api.OooO00o_2 obj) {
        // getDetails is read on every accept, not once at construction, so the handler always gets
        // the details current when the result is delivered.
        this.handler.handle(obj, this.resultSource.getDetails());
    }
}

/*
 * Consumer that checks one ProductDetailsParams element, throwing IllegalArgumentException when it
 * is null and otherwise doing nothing.
 */
package app.billing;

import com.android.billingclient.api.BillingFlowParams;

import java.util.function.Consumer$_CC;

import java.util.function.Consumer;

public final class ProductDetailsParamsValidator implements Consumer {
    @Override
    public final void accept(Object object) {
        // The cast lets null through to the check, while a non-null object of a wrong type throws
        // ClassCastException instead.
        if ((BillingFlowParams.ProductDetailsParams) object == null) {
            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
        }
    }

    @Override
    public Consumer andThen(Consumer other) {
        // Uses the default andThen behaviour, running this check before the given action.
        return Consumer$_CC.$default$andThen(this, other);
    }
}

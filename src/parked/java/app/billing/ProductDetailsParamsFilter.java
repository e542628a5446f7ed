/*
 * Predicate over BillingFlowParams.ProductDetailsParams whose result does not depend on the input.
 * The and, negate and or methods build on test through the default composition behaviour.
 */
package app.billing;

import com.android.billingclient.api.BillingFlowParams;

import java.util.function.Predicate$_CC;

import java.util.function.Predicate;

/**
 * Matches no product details params.
 */
public final class ProductDetailsParamsFilter implements Predicate {

    @Override
    public final boolean test(Object object) {
        // A non-null argument of another type fails here with ClassCastException before false is
        // returned, while null passes the cast.
        BillingFlowParams.ProductDetailsParams params = (BillingFlowParams.ProductDetailsParams) object;
        return false;
    }

    @Override
    public Predicate and(Predicate other) {
        // Because test is false, and() is false for every ProductDetailsParams input.
        return Predicate$_CC.$default$and(this, other);
    }

    @Override
    public Predicate negate() {
        // The negated predicate is true for every ProductDetailsParams input or null.
        return Predicate$_CC.$default$negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        // Because test is false, or() returns whatever the other predicate gives.
        return Predicate$_CC.$default$or(this, other);
    }
}

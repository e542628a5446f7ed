/*
 * Tests whether a value is non-null after casting it to TLObject. A non-TLObject argument throws
 * ClassCastException, while null passes the cast and yields false. The and, negate and or
 * combinators use Predicate's defaults.
 */
package org.telegram.ui.Components;

import java.util.Objects;

import java.util.function.Predicate;

// Predicate expressed as a lambda.
public final class NonNullTlObjectPredicate implements Predicate {
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object value) {
        return Objects.nonNull((org.telegram.tgnet.TLObject) value);
    }
}

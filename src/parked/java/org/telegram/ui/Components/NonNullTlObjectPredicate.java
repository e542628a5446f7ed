package org.telegram.ui.Components;

import j$.util.Objects;
import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

// Predicate expressed as a lambda.
public final class NonNullTlObjectPredicate implements Predicate {
    /**
     * and, negate and or use the shared default helpers, so combined predicates still call test on
     * this instance.
     */
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object value) {
        // A value that is not a TLObject throws ClassCastException here. Null passes the cast and
        // yields false.
        return Objects.nonNull((org.telegram.tgnet.TLObject) value);
    }
}

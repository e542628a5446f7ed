/*
 * Predicate adapter that sends every test call to CacheSettingsHelper.testPredicate together with
 * the wrapped BatchAction. and, negate and or go to the Predicate$_CC helpers, which give the
 * standard composition of default methods.
 */
package app.cache.settings;


import java.util.function.Predicate;

import app.batch.BatchAction;

public final class CachePredicate implements Predicate {
    public final BatchAction delegate;

    public CachePredicate(BatchAction delegate) {
        this.delegate = delegate;
    }

    public Predicate and(Predicate other) {
        return Predicate.super.and(other);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate other) {
        return Predicate.super.or(other);
    }

    @Override
    public final boolean test(Object t) {
        return CacheSettingsHelper.testPredicate(this.delegate, t);
    }
}

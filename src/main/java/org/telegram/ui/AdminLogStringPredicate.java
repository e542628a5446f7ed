/*
 * A stateless predicate that casts each tested object to String and returns
 * ChannelAdminLogActivity.isAdminLogFilter for it; and, negate and or only call the Predicate
 * defaults.
 */
package org.telegram.ui;


import java.util.function.Predicate;

public final class AdminLogStringPredicate implements Predicate {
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
    public final boolean test(Object action) {
        // A non-String argument throws ClassCastException before the check runs.
        return ChannelAdminLogActivity.isAdminLogFilter((String) action);
    }
}

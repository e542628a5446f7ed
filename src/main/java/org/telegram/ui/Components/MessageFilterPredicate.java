/*
 * Wraps AlertsCreator.testMessage as a java.util.function.Predicate. test casts each argument to
 * MessageObject, so any other non-null type throws ClassCastException.
 */
package org.telegram.ui.Components;


import java.util.function.Predicate;

import org.telegram.messenger.MessageObject;

public final class MessageFilterPredicate implements Predicate {
    /**
     * and, negate and or only delegate to the interface defaults, which combine results from test.
     */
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
    public final boolean test(Object message) {
        return AlertsCreator.testMessage((MessageObject) message);
    }
}

/*
 * Matches each tested value, cast to TLObject, against the peer id fixed at construction by
 * calling AlertsCreator.matchesPeer. A value of another type throws ClassCastException at the
 * cast. The combinators use Predicate's default implementations.
 */
package org.telegram.ui.Components;


import java.util.function.Predicate;

// Predicate expressed as a lambda.
public final class PeerTlObjectPredicate implements Predicate {
    public final long peerId;

    public PeerTlObjectPredicate(long peerId) {
        this.peerId = peerId;
    }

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
        return AlertsCreator.matchesPeer(peerId, (org.telegram.tgnet.TLObject) value);
    }
}

package org.telegram.ui.Components;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

// Predicate expressed as a lambda.
public final class PeerTlObjectPredicate implements Predicate {
    /**
     * This is fixed at construction, so every test call compares against the same peer id.
     */
    public final long peerId;

    public PeerTlObjectPredicate(long peerId) {
        this.peerId = peerId;
    }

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
        // A value that is not a TLObject throws ClassCastException. Null is passed on to
        // matchesPeer as is.
        return AlertsCreator.matchesPeer(peerId, (org.telegram.tgnet.TLObject) value);
    }
}

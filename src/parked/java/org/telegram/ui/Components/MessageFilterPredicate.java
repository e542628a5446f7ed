package org.telegram.ui.Components;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.telegram.messenger.MessageObject;

public final class MessageFilterPredicate implements Predicate {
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
    public final boolean test(Object message) {
        return AlertsCreator.testMessage((MessageObject) message);
    }
}

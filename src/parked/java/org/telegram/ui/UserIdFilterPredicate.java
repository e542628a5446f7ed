package org.telegram.ui;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import org.telegram.tgnet.TLRPC;

/**
 * Predicate bound to one user id that applies isCallWithUserFilter. Elements must be TLRPC.User,
 * or the cast throws ClassCastException.
 */
public final class UserIdFilterPredicate implements Predicate {
    public final long userId;

    public UserIdFilterPredicate(long userId) {
        this.userId = userId;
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
    public final boolean test(Object obj) {
        return CallLogActivity.isCallWithUserFilter(userId, (TLRPC.User) obj);
    }
}

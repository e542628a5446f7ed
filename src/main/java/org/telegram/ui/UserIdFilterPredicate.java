/*
 * A predicate over TLRPC.User values that returns CallLogActivity.isCallWithUserFilter for a user
 * id fixed at construction. and, negate and or only use the Predicate defaults.
 */
package org.telegram.ui;


import java.util.function.Predicate;

import org.telegram.tgnet.TLRPC;

public final class UserIdFilterPredicate implements Predicate {
    public final long userId;

    public UserIdFilterPredicate(long userId) {
        this.userId = userId;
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
    public final boolean test(Object user) {
        // It holds no activity, so the id is its only state. A non-User argument throws
        // ClassCastException.
        return CallLogActivity.isCallWithUserFilter(userId, (TLRPC.User) user);
    }
}

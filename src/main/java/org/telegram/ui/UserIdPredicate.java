/*
 * A predicate over TLRPC.User values that returns CallLogActivity.isCallWithUser for a user id
 * fixed at construction. and, negate and or only use the Predicate defaults.
 */
package org.telegram.ui;


import java.util.function.Predicate;

import org.telegram.tgnet.TLRPC;

public final class UserIdPredicate implements Predicate {
    public final long userId;

    public UserIdPredicate(long userId) {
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
        // The id is its only state. A non-User argument throws ClassCastException before the
        // check.
        return CallLogActivity.isCallWithUser(userId, (TLRPC.User) user);
    }
}

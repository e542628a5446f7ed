/*
 * Implements a raw Predicate whose test casts each value to Long and asks
 * GroupCallSheet.matchesId, using the captured account and chat id. The and, negate and or methods
 * only restate the interface defaults.
 */
package org.telegram.ui;


import java.util.function.Predicate;

// Predicate that tests Long values through GroupCallSheet with the captured account and chat id.
public final class GroupCallSheetFilter implements Predicate {

    public final int accountId;
    public final long chatId;

    public GroupCallSheetFilter(int accountId, long chatId) {
        this.accountId = accountId;
        this.chatId = chatId;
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
    public boolean test(Object value) {
        // A value that is not a Long throws ClassCastException here, before matchesId is called.
        return GroupCallSheet.matchesId(accountId, chatId, (Long) value);
    }
}

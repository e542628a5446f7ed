/*
 * A Predicate over Map.Entry values that keeps an entry id and passes it, together with each
 * tested entry, to ViewerCleanup.isViewerExpired, returning that result. The and, negate and
 * or calls compose through Predicate$_CC.
 */
package org.telegram.ui.Wallet;


import java.util.Map;
import java.util.function.Predicate;

public final class EntryIdMatcher implements Predicate {
    public final long entryId;

    public EntryIdMatcher(long entryId) {
        this.entryId = entryId;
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
    public final boolean test(Object entry) {
        // An argument that is not a Map.Entry fails the cast with ClassCastException.
        return ViewerCleanup.isViewerExpired(entryId, (Map.Entry) entry);
    }
}

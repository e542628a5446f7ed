/*
 * A Predicate over tonConnectSession objects that keeps one session from construction and answers
 * each test with GramWalletTonConnect.isMatchingSession, passing the kept session first. The and,
 * negate and or calls forward to Predicate$_CC helpers, so composed predicates still call this
 * test.
 */
package org.telegram.ui.Wallet;


import java.util.function.Predicate;

import org.telegram.tgnet.tl.TL_wallet;

public final class TonConnectSessionMatcher implements Predicate {
    public final TL_wallet.tonConnectSession session;

    public TonConnectSessionMatcher(TL_wallet.tonConnectSession session) {
        this.session = session;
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
    public final boolean test(Object session) {
        // An argument that is not a tonConnectSession fails the cast with ClassCastException.
        return GramWalletTonConnect.isMatchingSession(this.session, (TL_wallet.tonConnectSession) session);
    }
}

/*
 * A Predicate that keeps one tonConnectSession and decides each test through
 * GramWalletTonConnect.isSameSession, with the kept session as the first argument. Composition
 * through and, negate and or is forwarded to Predicate$_CC helpers.
 */
package org.telegram.ui.Wallet;


import java.util.function.Predicate;

import org.telegram.tgnet.tl.TL_wallet;

public final class TonConnectSessionPredicate implements Predicate {
    public final TL_wallet.tonConnectSession session;

    public TonConnectSessionPredicate(TL_wallet.tonConnectSession session) {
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
        // The cast throws ClassCastException for any argument that is not a tonConnectSession.
        return GramWalletTonConnect.isSameSession(this.session, (TL_wallet.tonConnectSession) session);
    }
}

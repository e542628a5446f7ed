package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLRPC;

/** Updates of the newer layers that live outside TLRPC. */
public class TL_update {

    /** The wallet's transfer went out; msg_hash names its outgoing message on the chain. */
    public static class TL_updateSentWalletTransaction extends TLRPC.Update {
        public String msg_hash;
        public TL_wallet.walletTransaction transaction;
    }
}

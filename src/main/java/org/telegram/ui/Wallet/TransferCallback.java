/*
 * Three-argument callback holding transfer context that is fixed at construction. When run, it
 * forwards that context together with its three arguments to GramWallet.processSendTransfer. It
 * keeps no other state and does no work of its own.
 */
package org.telegram.ui.Wallet;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_wallet;

public final class TransferCallback implements Utilities.Callback3 {
    public final GramWallet wallet;
    public final Runnable runnable;
    public final SendMessagesHelper sendHelper;
    public final MessageObject messageObject;
    public final TL_wallet.walletTransaction transaction;
    public final String comment;
    public final GramWallet.TransactionsList transactionsList;
    public final long peerId;
    public final TLRPC.User user;

    /**
     * Stores each value as given; none is checked for null here.
     */
    public TransferCallback(
            GramWallet wallet,
            Runnable runnable,
            SendMessagesHelper sendHelper,
            MessageObject messageObject,
            TL_wallet.walletTransaction transaction,
            String comment,
            GramWallet.TransactionsList transactionsList,
            long peerId,
            TLRPC.User user
    ) {
        this.wallet = wallet;
        this.runnable = runnable;
        this.sendHelper = sendHelper;
        this.messageObject = messageObject;
        this.transaction = transaction;
        this.comment = comment;
        this.transactionsList = transactionsList;
        this.peerId = peerId;
        this.user = user;
    }

    /**
     * Arguments are cast without checks: the first must be a TL_wallet.sendTransfer and the other
     * two Strings, with null passing both casts. A wrong type throws ClassCastException before
     * processSendTransfer runs.
     */
    @Override
    public final void run(Object arg1, Object arg2, Object arg3) {
        GramWallet.processSendTransfer(wallet, runnable, sendHelper, messageObject, transaction, comment, transactionsList, peerId, user, (TL_wallet.sendTransfer) arg1, (String) arg2, (String) arg3);
    }
}

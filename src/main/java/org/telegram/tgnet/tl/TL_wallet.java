package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLMethod;
import org.telegram.tgnet.TLObject;

import java.util.ArrayList;

/**
 * TL types of the in-app wallet: transactions and the request that looks them up by the hash of
 * the message that sent them. Members are added as callers need them.
 */
public class TL_wallet {

    public static class walletTransaction extends TLObject {
    }

    public static class walletTransactions extends TLObject {
        public ArrayList<walletTransaction> transactions = new ArrayList<>();
    }

    public static class getTransactionsByMsgHash extends TLMethod<walletTransactions> {
        public ArrayList<String> msg_hash = new ArrayList<>();
    }
}

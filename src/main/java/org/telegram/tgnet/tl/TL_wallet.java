package org.telegram.tgnet.tl;

import org.telegram.tgnet.TLMethod;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * TL types of the in-app wallet: transactions and the request that looks them up by the hash of
 * the message that sent them. Members are added as callers need them.
 */
public class TL_wallet {

    public static class walletTransaction extends TLObject {
        public String id;
        public int date;
        /** Nanograms; negative for money that left the wallet. */
        public long amount;
        public long fee;
        public long total;
        public boolean incoming;
        public boolean pending;
        public boolean failed;
        public String comment;
        public String msg_hash;
        public WalletTransactionPeer peer;
        /** The collectible this transaction moves, if any. */
        public nftItem nft;
    }

    public static class walletTransactions extends TLObject {
        public ArrayList<walletTransaction> transactions = new ArrayList<>();
    }

    public static class getTransactionsByMsgHash extends TLMethod<walletTransactions> {
        public ArrayList<String> msg_hash = new ArrayList<>();
    }

    /** The other side of a transaction: a user, a channel or a bare address (with its .ton domain, if any). */
    public static abstract class WalletTransactionPeer extends TLObject {
        public long user_id;
        public long channel_id;
        public String address;
        public String domain;
    }

    public static class walletTransactionPeerUser extends WalletTransactionPeer {
    }

    public static class walletTransactionPeerChannel extends WalletTransactionPeer {
    }

    public static class walletTransactionPeerAddress extends WalletTransactionPeer {
    }

    /** A user's wallet address, as the server knows it. */
    public static class walletUserAddress extends TLObject {
        public long user_id;
        public String address;
    }

    public static class getUserWallet extends TLMethod<walletUserAddress> {
        public long user_id;
    }

    /** Sends amount nanograms from the account's wallet; answered with updates holding TL_updateSentWalletTransaction. */
    public static class sendTransfer extends TLMethod<TLRPC.Updates> {
        public String to_address;
        public long amount;
        public String comment;
    }

    /** What a connected app says about itself (its TonConnect manifest). */
    public static class tonConnectManifest extends TLObject {
        public String name;
        public String url;
        public TLRPC.WebDocument icon;
    }

    /** An app connected to the wallet. */
    public static class tonConnectSession extends TLObject {
        public long id;
        public String dapp_client_id;
        public tonConnectManifest manifest;
    }

    public static class tonConnectSessions extends TLObject {
        public ArrayList<tonConnectSession> sessions = new ArrayList<>();
    }

    public static class getTonConnectSessions extends TLMethod<tonConnectSessions> {
    }

    /** Ends one session; answered with the sessions left. */
    public static class disconnectTonConnectSession extends TLMethod<tonConnectSessions> {
        public long id;
    }

    /** A collectible (NFT) held by a wallet, known by its own address. */
    public static class nftItem extends TLObject {
        public String address;
    }
}

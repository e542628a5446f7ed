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
        /** The blockchain's hash of the transaction, for explorers. */
        public String tx_hash;
        /** The comment is encrypted for the recipient; _preparing while that is still being done. */
        public boolean comment_encrypted;
        public boolean comment_encrypted_preparing;
        /** The wallet's keys changed rather than money moving. */
        public boolean key_change;
        /** Worked out but not sent (an emulation). */
        public boolean preview;
        /** The fee is paid by the service rather than the wallet. */
        public boolean gasless;
        /** The chat message that shows this transfer (a gram transfer sent in a chat), 0 when none. */
        public int localMessageId;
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
        /** The key comments to this wallet are encrypted with; null or all zeros when it has none. */
        public byte[] public_key;
    }

    public static class getUserWallet extends TLMethod<walletUserAddress> {
        public long user_id;
    }

    /** Sends amount nanograms from the account's wallet; answered with updates holding TL_updateSentWalletTransaction. */
    public static class sendTransfer extends TLMethod<TLRPC.Updates> {
        public String to_address;
        public long amount;
        public String comment;
        /** The collectible moved instead of money (amount 0), if any. */
        public String nft_address;
        /** The signed message as a bag of cells, when the sender made it. */
        public byte[] data_normal;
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
        public byte[] nonce;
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
        public String name;
        public String description;
        public ArrayList<nftAttribute> attributes = new ArrayList<>();
        /** The messenger's unique gift this collectible is, if it is one. */
        public TL_stars.StarGift gift;
    }

    /**
     * One fiat currency: rate is how many units of it one US dollar buys; exp is how many
     * decimals it is written with; the symbol goes left or right of the number, with or without a
     * space between.
     */
    public static class currencyRate extends TLObject {
        public String currency;
        public String title;
        public String translatedTitle;
        public String symbol;
        public boolean symbolLeft;
        public boolean spaceBetween;
        public String thousandsSeparator;
        public String decimalSeparator;
        public int exp;
        public double rate;
    }

    /** The currencies the wallet can show amounts in, and what one gram is worth in US dollars. */
    public static class currencyRates extends TLObject {
        public double ton_usd_rate;
        public ArrayList<currencyRate> rates = new ArrayList<>();
        /** Transfers below this many nanograms are refused (and not listed). */
        public long transfer_min_nanos;
    }

    public static class getCurrencyRates extends TLMethod<currencyRates> {
    }

    /** One trait of a collectible, as its metadata names it. */
    public static class nftAttribute extends TLObject {
        public String trait_type;
        public String value;
    }

    /** A transfer's other side that is a gift of the messenger (a collectible sent as a gift). */
    public static class walletTransactionPeerTelegramGift extends WalletTransactionPeer {
    }

    /** The wallet card on a user's profile: collectibles stuck on it and the one that colours it. */
    public static class card extends TLObject {
        public String address;
        public long balance;
        public nftItem bg_nft_item;
        public ArrayList<cardSticker> stickers = new ArrayList<>();
    }

    /** A collectible on the card; coordinates are percent of the card's face. */
    public static class cardSticker extends TLObject {
        public nftItem nft;
        public TL_stories.MediaAreaCoordinates coordinates;
    }

    public static class inputWalletCardSticker extends TLObject {
        public String nft_address;
        public TL_stories.MediaAreaCoordinates coordinates;
    }

    /** Replaces the stickers of the user's card, back to front, and its colouring collectible; answers the card. */
    public static class setCardStickers extends TLMethod<card> {
        public ArrayList<inputWalletCardSticker> stickers = new ArrayList<>();
        public String bg_nft_address;
    }
}

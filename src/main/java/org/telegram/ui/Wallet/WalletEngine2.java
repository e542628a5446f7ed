package org.telegram.ui.Wallet;

import android.net.Uri;
import android.util.Base64;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.tl.TL_wallet;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The wallet's address rules. An address is either raw ("workchain:64 hex digits") or user-friendly:
 * 48 base64 (or base64url) characters holding 36 bytes, a flags byte, the workchain, the 32-byte
 * account id and a CRC16-XMODEM checksum of the first 34 bytes. A secret phrase is made of words
 * of the BIP-0039 English list (assets/wallet/mnemonic_english.txt). An instance is one wallet's
 * engine: it asks the network what a transfer would cost.
 */
public class WalletEngine2 {

    private static volatile String[] mnemonicWordlist;

    /** The words a secret phrase may use, in list order; empty when the list can't be read. */
    public static String[] getMnemonicWordlist() {
        String[] words = mnemonicWordlist;
        if (words == null) {
            ArrayList<String> list = new ArrayList<>(2048);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(ApplicationLoader.applicationContext.getAssets().open("wallet/mnemonic_english.txt"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        list.add(line);
                    }
                }
            } catch (IOException e) {
                FileLog.e(e);
                return new String[0];
            }
            mnemonicWordlist = words = list.toArray(new String[0]);
        }
        return words;
    }

    public static boolean isValidAddress(String address) {
        if (address == null) {
            return false;
        }
        if (address.matches("-?[0-9]+:[0-9a-fA-F]{64}")) {
            return true;
        }
        if (address.length() != 48 || !address.matches("[A-Za-z0-9+/_-]{48}")) {
            return false;
        }
        byte[] data;
        try {
            data = Base64.decode(address.replace('-', '+').replace('_', '/'), Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (data.length != 36) {
            return false;
        }
        int tag = data[0] & 0x7f;
        if (tag != 0x11 && tag != 0x51) {
            return false;
        }
        int crc = crc16(data, 34);
        return ((data[34] & 0xff) << 8 | (data[35] & 0xff)) == crc;
    }

    static int crc16(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                crc &= 0xffff;
            }
        }
        return crc;
    }

    private final GramWallet wallet;

    public WalletEngine2(GramWallet wallet) {
        this.wallet = wallet;
    }

    /**
     * Asks the network what moving the collectible at nftAddress from this wallet to toAddress
     * would cost, without moving it: answers a pending transaction with the fee (no grams move),
     * or the error (the collectible unknown or held by another wallet). The returned runnable
     * drops the answer.
     */
    public Runnable emulateSendNFT(String toAddress, String nftAddress, String comment, Utilities.Callback2<TL_wallet.walletTransaction, String> whenDone) {
        if (!isValidAddress(toAddress)) {
            whenDone.run(null, "WALLET_ADDRESS_INVALID");
            return () -> {};
        }
        return emulate(toAddress, 0, comment, nftAddress, whenDone);
    }

    /**
     * Asks the network what sending amount (and the collectible at nftAddress, if given) to
     * toAddress would cost: answers a pending transaction with the fee and the total. The returned
     * runnable drops the answer.
     */
    Runnable emulate(String toAddress, long amount, String comment, String nftAddress, Utilities.Callback2<TL_wallet.walletTransaction, String> whenDone) {
        boolean[] cancelled = new boolean[1];
        String query = "address=" + Uri.encode(toAddress) + "&amount=" + amount + "&comment_length=" + (comment == null ? 0 : comment.length());
        if (nftAddress != null) {
            query += "&from=" + Uri.encode(wallet.getAddress()) + "&nft=" + Uri.encode(nftAddress);
        }
        wallet.apiRequest("/api/v3/estimateFee", query, (json, error) -> {
            if (cancelled[0]) {
                return;
            }
            if (json == null) {
                whenDone.run(null, error);
                return;
            }
            TL_wallet.walletTransaction tx = new TL_wallet.walletTransaction();
            tx.amount = -amount;
            tx.fee = json.optLong("fee");
            tx.total = amount + tx.fee;
            tx.comment = comment;
            tx.pending = true;
            tx.peer = new TL_wallet.walletTransactionPeerAddress();
            tx.peer.address = toAddress;
            tx.date = wallet.getConnectionsManager().getCurrentTime();
            whenDone.run(tx, null);
        });
        return () -> cancelled[0] = true;
    }

    /**
     * A raw address ("workchain:64 hex digits") written user-friendly: non-bounceable, base64url,
     * with its checksum. A user-friendly one, or anything that is not an address, comes back as given.
     */
    public static String toUserFriendlyAddress(String address) {
        if (address == null || !address.matches("-?[0-9]+:[0-9a-fA-F]{64}")) {
            return address;
        }
        int colon = address.indexOf(':');
        byte[] data = new byte[36];
        data[0] = 0x51;
        data[1] = (byte) Integer.parseInt(address.substring(0, colon));
        for (int i = 0; i < 32; i++) {
            data[2 + i] = (byte) Integer.parseInt(address.substring(colon + 1 + i * 2, colon + 3 + i * 2), 16);
        }
        int crc = crc16(data, 34);
        data[34] = (byte) (crc >> 8);
        data[35] = (byte) crc;
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /** The wallet contract's sub-wallet id, kept in its data next to the seqno and the public key. */
    private static final int SUBWALLET_ID = 698983191;

    /** address as its workchain byte followed by the 32-byte account id; null when it is no address. */
    static byte[] rawAddress(String address) {
        if (!isValidAddress(address)) {
            return null;
        }
        if (address.contains(":")) {
            address = toUserFriendlyAddress(address);
        }
        byte[] data = Base64.decode(address.replace('-', '+').replace('_', '/'), Base64.NO_WRAP);
        return Arrays.copyOfRange(data, 1, 34);
    }

    /** The key pair of phrase, when it is the key of the wallet with publicKey; else the error is thrown. */
    private static KeyPair keyOf(GramWallet.SecretPhrase phrase, byte[] publicKey) throws Exception {
        if (!Arrays.equals(phrase.publicKey(), publicKey)) {
            throw new GeneralSecurityException("WALLET_KEY_MISMATCH");
        }
        return phrase.keyPair();
    }

    /**
     * Signs a connected app's sign-data request (TonConnect): text or binary payload, for domain
     * (the app) at timestamp. The signed message is 0xffff, "ton-connect/sign-data/", the
     * workchain and account id of address, the domain with its length, the timestamp, "txt" or
     * "bin" and the payload with its length; its SHA-256 is signed with the wallet's Ed25519 key.
     * Answers signature (base64), address, timestamp, domain and the payload as asked.
     */
    public static JSONObject signData(GramWallet.SecretPhrase phrase, TL_wallet.tonConnectSession session, String address, byte[] publicKey, JSONObject payload, String domain, int timestamp) throws Exception {
        byte[] raw = rawAddress(address);
        if (raw == null) {
            throw new IllegalArgumentException("WALLET_ADDRESS_INVALID");
        }
        String type = payload.getString("type");
        byte[] data;
        if ("text".equals(type)) {
            data = payload.getString("text").getBytes(StandardCharsets.UTF_8);
        } else if ("binary".equals(type)) {
            data = Base64.decode(payload.getString("bytes"), Base64.NO_WRAP);
        } else {
            throw new IllegalArgumentException("SIGN_DATA_TYPE_UNSUPPORTED");
        }
        byte[] domainBytes = domain.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(0xff);
        message.write(0xff);
        message.write("ton-connect/sign-data/".getBytes(StandardCharsets.UTF_8));
        message.write(ByteBuffer.allocate(4).putInt(raw[0]).array());
        message.write(raw, 1, 32);
        message.write(ByteBuffer.allocate(4).putInt(domainBytes.length).array());
        message.write(domainBytes);
        message.write(ByteBuffer.allocate(8).putLong(timestamp).array());
        message.write(("text".equals(type) ? "txt" : "bin").getBytes(StandardCharsets.UTF_8));
        message.write(ByteBuffer.allocate(4).putInt(data.length).array());
        message.write(data);
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(keyOf(phrase, publicKey).getPrivate());
        signer.update(MessageDigest.getInstance("SHA-256").digest(message.toByteArray()));
        return new JSONObject()
                .put("signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP))
                .put("address", raw[0] + ":" + Utilities.bytesToHex(Arrays.copyOfRange(raw, 1, 33)).toLowerCase())
                .put("timestamp", timestamp)
                .put("domain", domain)
                .put("payload", payload);
    }

    /**
     * Answers a connected app's request about the wallet: with "account", the wallet's raw
     * address, public key and walletStateInit, the base64 bag of cells of the wallet's data (seqno
     * 0, the sub-wallet id and the public key).
     */
    public static JSONObject tonConnectCrypto(GramWallet.SecretPhrase phrase, TL_wallet.tonConnectSession session, String address, byte[] publicKey, JSONObject request) throws Exception {
        keyOf(phrase, publicKey);
        byte[] raw = rawAddress(address);
        JSONObject reply = new JSONObject();
        if (request.optBoolean("account") && raw != null) {
            byte[] data = ByteBuffer.allocate(40).putInt(0).putInt(SUBWALLET_ID).put(publicKey).array();
            // one root cell, one-byte indexes and offsets: magic, flags, offset size, cells, roots, absent, size, root, cell
            ByteArrayOutputStream boc = new ByteArrayOutputStream();
            boc.write(new byte[] {(byte) 0xB5, (byte) 0xEE, (byte) 0x9C, 0x72, 1, 1, 1, 1, 0, (byte) (data.length + 2), 0, 0, (byte) (data.length * 2)});
            boc.write(data);
            reply.put("account", new JSONObject()
                    .put("address", raw[0] + ":" + Utilities.bytesToHex(Arrays.copyOfRange(raw, 1, 33)).toLowerCase())
                    .put("publicKey", Utilities.bytesToHex(publicKey).toLowerCase())
                    .put("walletStateInit", Base64.encodeToString(boc.toByteArray(), Base64.NO_WRAP)));
        }
        return reply;
    }

    /** What a connected app's transaction would do: its fee, and whether it would go through. */
    public static class TonConnectPreview {
        public long fee;
        public boolean traceSucceeded;
        public boolean traceIncomplete;
    }

    /**
     * Works out a connected app's transaction without sending it: each message's fee is asked from
     * the network; it would go through when the balance covers the amounts and the fees.
     */
    public void previewTonConnect(GramWalletTonConnect.Transaction transaction, Utilities.Callback2<TonConnectPreview, String> whenDone) {
        TonConnectPreview preview = new TonConnectPreview();
        int[] left = {transaction.messages.size()};
        String[] failed = {null};
        for (GramWalletTonConnect.Transaction.Message message : transaction.messages) {
            emulate(message.address, message.amount, message.comment, null, (tx, error) -> {
                if (tx != null) {
                    preview.fee += tx.fee;
                } else if (failed[0] == null) {
                    failed[0] = error;
                }
                if (--left[0] == 0) {
                    if (failed[0] != null) {
                        whenDone.run(null, failed[0]);
                        return;
                    }
                    preview.traceSucceeded = wallet.getBalance() >= transaction.total + preview.fee;
                    whenDone.run(preview, null);
                }
            });
        }
    }

    /**
     * Makes the transfer request of a connected app's transaction, signed off by phrase (the
     * wallet's key): answers the request, or the error. The network this engine sends through
     * takes one recipient a transfer.
     */
    public void prepareTonConnectTransfer(GramWallet.SecretPhrase phrase, GramWalletTonConnect.Transaction transaction, String label, Utilities.Callback2<TL_wallet.sendTransfer, String> whenDone) {
        try {
            keyOf(phrase, wallet.getPublicKey());
        } catch (Exception e) {
            whenDone.run(null, "WALLET_KEY_MISMATCH");
            return;
        }
        if (transaction.messages.size() != 1) {
            whenDone.run(null, "WALLET_TRANSFER_MESSAGES_UNSUPPORTED");
            return;
        }
        GramWalletTonConnect.Transaction.Message message = transaction.messages.get(0);
        TL_wallet.sendTransfer request = new TL_wallet.sendTransfer();
        request.to_address = message.address;
        request.amount = message.amount;
        request.comment = message.comment;
        whenDone.run(request, null);
    }
}

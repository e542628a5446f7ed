package org.telegram.ui.Wallet;

import android.net.Uri;
import android.util.Base64;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.tl.TL_wallet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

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
}

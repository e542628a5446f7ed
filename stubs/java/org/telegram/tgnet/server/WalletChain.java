/*
 * Stand-in for the blockchain behind the in-app wallet (the API the messenger's servers proxy as
 * TL_toncenter.performApiRequest, and the servers' own TL_wallet calls). It keeps wallets
 * (address, owner, balance in nanograms), .ton domain records and a transaction log in memory,
 * seeded from stubs/data/wallet.json, and computes every answer from that state: balances,
 * history pages, fee estimates, DNS records, transfers that move money between its wallets, and
 * the apps connected to each user's wallet, and the currency rates (the seed's gram price in US
 * dollars and each currency's units per dollar), the onramp providers selling grams (a session
 * is the provider's page for the buyer's address and currencies), and each user's wallet card (collectibles of
 * the user's wallet stuck on it). Collectibles (NFTs) are held by a wallet; estimating
 * the fee of moving one checks that the sending wallet holds it.
 */
package org.telegram.tgnet.server;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_toncenter;
import org.telegram.tgnet.tl.TL_update;
import org.telegram.tgnet.tl.TL_wallet;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WalletChain {

    /** A plain transfer's fee, and what each byte of comment adds. */
    public static final long BASE_FEE = 2_500_000L;
    public static final long FEE_PER_COMMENT_BYTE = 10_000L;

    static class Wallet {
        String address;
        long owner;
        long balance;
    }

    static class Tx {
        String hash;
        String msgHash;
        int now;
        String from;
        String to;
        long amount;
        long fee;
        String comment;
    }

    private final LinkedHashMap<String, Wallet> wallets = new LinkedHashMap<>();
    private final HashMap<String, String> dns = new HashMap<>();
    /** The holding wallet's address of each collectible, by the collectible's address. */
    private final HashMap<String, String> nftOwners = new HashMap<>();
    /** Each collectible's seed entry (its address as written, name and description), by its address. */
    private final HashMap<String, Seed.SeedNft> nftMeta = new HashMap<>();
    /** Oldest first. */
    private final ArrayList<Tx> log = new ArrayList<>();
    private int counter;
    /** Connected apps by owner; the servers keep them for the user's wallet. */
    private final HashMap<Long, ArrayList<TL_wallet.tonConnectSession>> sessions = new HashMap<>();
    private final double tonUsdRate;
    private final long transferMinNanos;
    private final List<Seed.SeedOnramp> onramp;
    private int onrampSessions;
    /** The wallet card on each user's profile, by user. */
    private final HashMap<Long, TL_wallet.card> cards = new HashMap<>();
    private final List<TL_wallet.currencyRate> currencies;

    public WalletChain(Seed seed) {
        tonUsdRate = seed.ton_usd_rate;
        transferMinNanos = seed.transfer_min_nanos;
        onramp = seed.onramp != null ? seed.onramp : new ArrayList<>();
        currencies = seed.currencies != null ? seed.currencies : new ArrayList<>();
        if (seed.wallets != null) {
            for (Seed.SeedWallet w : seed.wallets) {
                Wallet wallet = new Wallet();
                wallet.address = w.address;
                wallet.owner = w.owner;
                wallet.balance = w.balance;
                wallets.put(key(w.address), wallet);
            }
        }
        if (seed.dns != null) {
            dns.putAll(seed.dns);
        }
        if (seed.nfts != null) {
            for (Seed.SeedNft nft : seed.nfts) {
                nftOwners.put(key(nft.address), nft.owner);
                nftMeta.put(key(nft.address), nft);
            }
        }
        if (seed.tonconnect != null) {
            for (Seed.SeedSession ss : seed.tonconnect) {
                TL_wallet.tonConnectSession session = new TL_wallet.tonConnectSession();
                session.id = ss.id;
                session.dapp_client_id = ss.client_id;
                session.manifest = new TL_wallet.tonConnectManifest();
                session.manifest.name = ss.name;
                session.manifest.url = ss.url;
                if (ss.icon != null) {
                    session.manifest.icon = new TLRPC.TL_webDocumentNoProxy();
                    session.manifest.icon.url = ss.icon;
                    session.manifest.icon.mime_type = "image/png";
                }
                sessions.computeIfAbsent(ss.owner, k -> new ArrayList<>()).add(session);
            }
        }
    }

    public synchronized Wallet walletOf(long userId) {
        for (Wallet w : wallets.values()) {
            if (w.owner == userId) {
                return w;
            }
        }
        return null;
    }

    public synchronized long balanceOf(String address) {
        Wallet w = wallets.get(key(address));
        return w == null ? 0 : w.balance;
    }

    /** Answers the wallet requests of user selfId; null for any other request. */
    public synchronized TLObject handle(long selfId, TLObject request) {
        if (request instanceof TL_wallet.getUserWallet) {
            Wallet w = walletOf(((TL_wallet.getUserWallet) request).user_id);
            if (w == null) {
                return error(400, "WALLET_USER_UNAVAILABLE");
            }
            TL_wallet.walletUserAddress res = new TL_wallet.walletUserAddress();
            res.user_id = w.owner;
            res.address = w.address;
            return res;
        } else if (request instanceof TL_wallet.getTransactionsByMsgHash) {
            TL_wallet.walletTransactions res = new TL_wallet.walletTransactions();
            Wallet self = walletOf(selfId);
            for (Tx tx : log) {
                if (((TL_wallet.getTransactionsByMsgHash) request).msg_hash.contains(tx.msgHash)) {
                    res.transactions.add(transactionFor(tx, self == null ? "" : key(self.address)));
                }
            }
            return res;
        } else if (request instanceof TL_wallet.getTonConnectSessions) {
            return sessionsOf(selfId);
        } else if (request instanceof TL_wallet.disconnectTonConnectSession) {
            long id = ((TL_wallet.disconnectTonConnectSession) request).id;
            ArrayList<TL_wallet.tonConnectSession> list = sessions.get(selfId);
            if (list == null || !list.removeIf(s -> s.id == id)) {
                return error(400, "TONCONNECT_SESSION_INVALID");
            }
            return sessionsOf(selfId);
        } else if (request instanceof TL_wallet.sendTransfer) {
            return send(selfId, (TL_wallet.sendTransfer) request);
        } else if (request instanceof TL_wallet.setCardStickers) {
            return setCard(selfId, (TL_wallet.setCardStickers) request);
        } else if (request instanceof TL_toncenter.getOnrampProviders) {
            TL_toncenter.onrampProviders res = new TL_toncenter.onrampProviders();
            for (Seed.SeedOnramp o : onramp) {
                TL_toncenter.onrampProviderInfo info = new TL_toncenter.onrampProviderInfo();
                info.id = o.id;
                info.name = o.name;
                info.supports_base_currencies = o.supports_base_currencies;
                info.crypto_currencies.addAll(o.crypto_currencies);
                res.objects.add(info);
            }
            return res;
        } else if (request instanceof TL_toncenter.createOnrampSession) {
            TL_toncenter.createOnrampSession req = (TL_toncenter.createOnrampSession) request;
            for (Seed.SeedOnramp o : onramp) {
                if (o.id.equals(req.provider)) {
                    if (req.address == null || !wallets.containsKey(key(req.address))) {
                        return error(400, "WALLET_ADDRESS_INVALID");
                    }
                    TL_toncenter.onrampSession res = new TL_toncenter.onrampSession();
                    res.url = o.url + "?address=" + req.address + "&currency=" + req.crypto_currency + "&base=" + req.base_currency + "&session=" + (++onrampSessions);
                    return res;
                }
            }
            return error(400, "PROVIDER_INVALID");
        } else if (request instanceof TL_wallet.getCurrencyRates) {
            TL_wallet.currencyRates res = new TL_wallet.currencyRates();
            res.ton_usd_rate = tonUsdRate;
            res.transfer_min_nanos = transferMinNanos;
            res.rates.addAll(currencies);
            return res;
        } else if (request instanceof TL_toncenter.performApiRequest) {
            TL_toncenter.performApiRequest req = (TL_toncenter.performApiRequest) request;
            Map<String, String> q = query(req.query);
            try {
                JSONObject json = api(req.endpoint, q);
                if (json == null) {
                    return error(400, "ENDPOINT_INVALID");
                }
                if (json.has("error")) {
                    return error(400, json.getString("error"));
                }
                TL_toncenter.apiResponse res = new TL_toncenter.apiResponse();
                res.response = new TLRPC.TL_dataJSON();
                res.response.data = json.toString();
                return res;
            } catch (JSONException | NumberFormatException e) {
                return error(400, "QUERY_INVALID");
            }
        }
        return null;
    }

    /** Only collectibles the user's own wallet holds go on the card. */
    private TLObject setCard(long selfId, TL_wallet.setCardStickers req) {
        Wallet w = walletOf(selfId);
        if (w == null) {
            return error(400, "WALLET_USER_UNAVAILABLE");
        }
        TL_wallet.card card = new TL_wallet.card();
        card.address = w.address;
        card.balance = w.balance;
        for (TL_wallet.inputWalletCardSticker input : req.stickers) {
            String holder = input.nft_address == null ? null : nftOwners.get(key(input.nft_address));
            if (holder == null || !key(holder).equals(key(w.address))) {
                return error(400, "NFT_NOT_OWNED");
            }
            TL_wallet.cardSticker sticker = new TL_wallet.cardSticker();
            sticker.nft = new TL_wallet.nftItem();
            sticker.nft.address = input.nft_address;
            sticker.coordinates = input.coordinates;
            card.stickers.add(sticker);
            if (input.nft_address.equals(req.bg_nft_address)) {
                card.bg_nft_item = sticker.nft;
            }
        }
        cards.put(selfId, card);
        return card;
    }

    public synchronized TL_wallet.card cardOf(long userId) {
        return cards.get(userId);
    }

    private JSONObject api(String endpoint, Map<String, String> q) throws JSONException {
        if ("/api/v3/walletInformation".equals(endpoint)) {
            Wallet w = wallets.get(key(q.get("address")));
            return new JSONObject().put("balance", String.valueOf(w == null ? 0 : w.balance)).put("status", w == null ? "uninit" : "active").put("owner", w == null ? 0 : w.owner);
        } else if ("/api/v3/transactions".equals(endpoint)) {
            String account = key(q.get("account"));
            int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
            int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
            JSONArray list = new JSONArray();
            int seen = 0;
            for (int i = log.size() - 1; i >= 0 && list.length() < limit; i--) {
                Tx tx = log.get(i);
                boolean out = key(tx.from).equals(account);
                boolean in = key(tx.to).equals(account);
                if (!out && !in || q.get("hash") != null && !q.get("hash").equals(tx.hash)) {
                    continue;
                }
                if (seen++ < offset) {
                    continue;
                }
                String other = in ? tx.from : tx.to;
                Wallet otherWallet = wallets.get(key(other));
                JSONObject o = new JSONObject()
                        .put("hash", tx.hash)
                        .put("msg_hash", tx.msgHash)
                        .put("now", tx.now)
                        .put("incoming", in)
                        .put("amount", String.valueOf(tx.amount))
                        .put("fee", String.valueOf(in ? 0 : tx.fee))
                        .put("counterparty", other)
                        .put("counterparty_user_id", otherWallet == null ? 0 : otherWallet.owner);
                if (tx.comment != null) {
                    o.put("comment", tx.comment);
                }
                list.put(o);
            }
            return new JSONObject().put("transactions", list);
        } else if ("/api/v3/estimateFee".equals(endpoint)) {
            int commentLength = Integer.parseInt(q.getOrDefault("comment_length", "0"));
            String nft = q.get("nft");
            if (nft != null) {
                String holder = nftOwners.get(key(nft));
                if (holder == null) {
                    return new JSONObject().put("error", "NFT_NOT_FOUND");
                }
                if (!key(holder).equals(key(q.get("from")))) {
                    return new JSONObject().put("error", "NFT_NOT_OWNED");
                }
            }
            return new JSONObject().put("fee", fee(commentLength));
        } else if ("/api/v3/nft/items".equals(endpoint)) {
            String owner = key(q.get("owner_address"));
            int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
            int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
            ArrayList<String> held = new ArrayList<>();
            for (Map.Entry<String, String> e : nftOwners.entrySet()) {
                if (key(e.getValue()).equals(owner)) {
                    held.add(e.getKey());
                }
            }
            held.sort(null);
            JSONArray items = new JSONArray();
            for (int i = offset; i < held.size() && items.length() < limit; i++) {
                Seed.SeedNft meta = nftMeta.get(held.get(i));
                items.put(new JSONObject().put("address", meta.address).put("name", meta.name).put("description", meta.description));
            }
            return new JSONObject().put("nft_items", items);
        } else if ("/api/v3/dns/records".equals(endpoint)) {
            String domain = q.get("domain");
            JSONArray records = new JSONArray();
            if (domain != null && dns.containsKey(domain)) {
                records.put(new JSONObject().put("domain", domain).put("dns_wallet", dns.get(domain)));
            }
            return new JSONObject().put("records", records);
        }
        return null;
    }

    private TLObject send(long selfId, TL_wallet.sendTransfer req) {
        Wallet from = walletOf(selfId);
        if (from == null) {
            return error(400, "WALLET_USER_UNAVAILABLE");
        }
        if (req.to_address == null || req.to_address.isEmpty()) {
            return error(400, "WALLET_ADDRESS_INVALID");
        }
        if (req.nft_address != null) {
            return sendNft(from, req);
        }
        if (req.amount <= 0 || req.amount < transferMinNanos) {
            return error(400, "WALLET_AMOUNT_INVALID");
        }
        long fee = fee(req.comment == null ? 0 : req.comment.getBytes(StandardCharsets.UTF_8).length);
        if (from.balance < req.amount + fee) {
            return error(400, "BALANCE_TOO_LOW");
        }
        Wallet to = wallets.get(key(req.to_address));
        if (to == null) {
            // Money sent to an address the chain has not seen opens an account there.
            to = new Wallet();
            to.address = req.to_address;
            wallets.put(key(req.to_address), to);
        }
        from.balance -= req.amount + fee;
        to.balance += req.amount;
        return record(from, to, req.amount, fee, req.comment);
    }

    /** Moves a collectible of from's to req.to_address; from pays the fee. */
    private TLObject sendNft(Wallet from, TL_wallet.sendTransfer req) {
        String holder = nftOwners.get(key(req.nft_address));
        if (holder == null) {
            return error(400, "NFT_NOT_FOUND");
        }
        if (!key(holder).equals(key(from.address))) {
            return error(400, "NFT_NOT_OWNED");
        }
        long fee = fee(req.comment == null ? 0 : req.comment.getBytes(StandardCharsets.UTF_8).length);
        if (from.balance < fee) {
            return error(400, "BALANCE_TOO_LOW");
        }
        from.balance -= fee;
        nftOwners.put(key(req.nft_address), req.to_address);
        Wallet to = wallets.get(key(req.to_address));
        if (to == null) {
            to = new Wallet();
            to.address = req.to_address;
            wallets.put(key(req.to_address), to);
        }
        return record(from, to, 0, fee, req.comment);
    }

    /** Logs a transfer and answers it as the updates of a sent transaction. */
    private TLObject record(Wallet from, Wallet to, long amount, long fee, String comment) {
        Tx tx = new Tx();
        tx.now = (int) (System.currentTimeMillis() / 1000);
        tx.from = from.address;
        tx.to = to.address;
        tx.amount = amount;
        tx.fee = fee;
        tx.comment = comment;
        tx.msgHash = hash("msg" + (++counter) + tx.from + tx.to + tx.amount);
        tx.hash = hash("tx" + tx.msgHash);
        log.add(tx);

        TL_wallet.walletTransaction sent = new TL_wallet.walletTransaction();
        sent.id = tx.hash;
        sent.msg_hash = tx.msgHash;
        sent.date = tx.now;
        sent.amount = -tx.amount;
        sent.fee = fee;
        sent.total = tx.amount + fee;
        sent.comment = tx.comment;
        sent.pending = true;
        sent.peer = new TL_wallet.walletTransactionPeerAddress();
        sent.peer.address = to.address;
        sent.peer.user_id = to.owner;
        TL_update.TL_updateSentWalletTransaction update = new TL_update.TL_updateSentWalletTransaction();
        update.msg_hash = tx.msgHash;
        update.transaction = sent;
        TLRPC.TL_updates updates = new TLRPC.TL_updates();
        updates.updates.add(update);
        updates.date = tx.now;
        return updates;
    }

    /** tx as the wallet with the given key sees it (incoming or outgoing). */
    private TL_wallet.walletTransaction transactionFor(Tx tx, String account) {
        boolean in = key(tx.to).equals(account);
        String other = in ? tx.from : tx.to;
        Wallet otherWallet = wallets.get(key(other));
        TL_wallet.walletTransaction t = new TL_wallet.walletTransaction();
        t.id = tx.hash;
        t.msg_hash = tx.msgHash;
        t.date = tx.now;
        t.incoming = in;
        t.amount = in ? tx.amount : -tx.amount;
        t.fee = in ? 0 : tx.fee;
        t.total = in ? tx.amount : tx.amount + tx.fee;
        t.comment = tx.comment;
        t.peer = new TL_wallet.walletTransactionPeerAddress();
        t.peer.address = other;
        t.peer.user_id = otherWallet == null ? 0 : otherWallet.owner;
        return t;
    }

    private TL_wallet.tonConnectSessions sessionsOf(long userId) {
        TL_wallet.tonConnectSessions res = new TL_wallet.tonConnectSessions();
        res.sessions.addAll(sessions.getOrDefault(userId, new ArrayList<>()));
        return res;
    }

    private static long fee(int commentBytes) {
        return BASE_FEE + FEE_PER_COMMENT_BYTE * commentBytes;
    }

    /** Bounceable and non-bounceable spellings of one account (EQ../UQ..) are the same wallet. */
    private static String key(String address) {
        if (address == null) {
            return "";
        }
        String a = address.replace('+', '-').replace('/', '_');
        return a.length() == 48 ? a.substring(2, 46) : a;
    }

    private static Map<String, String> query(String query) {
        HashMap<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", d[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }

    public static class Seed {
        public List<SeedWallet> wallets;
        public Map<String, String> dns;
        public List<SeedSession> tonconnect;
        public List<SeedNft> nfts;
        /** What one gram is worth in US dollars. */
        public double ton_usd_rate;
        public long transfer_min_nanos;
        public List<SeedOnramp> onramp;

        public static class SeedOnramp {
            public String id;
            public String name;
            public boolean supports_base_currencies;
            public List<String> crypto_currencies = new ArrayList<>();
            /** The provider's buying page; a session adds the buyer's address and currencies. */
            public String url;
        }

        /** Fields as in TL_wallet.currencyRate; rate is units per US dollar. */
        public List<TL_wallet.currencyRate> currencies;

        public static class SeedNft {
            public String address;
            /** The holding wallet's address. */
            public String owner;
            public String name;
            public String description;
        }

        public static class SeedSession {
            public long owner;
            public long id;
            public String client_id;
            public String name;
            public String url;
            public String icon;
        }

        public static class SeedWallet {
            public String address;
            public long owner;
            public long balance;
        }

        /** Reads messenger.wallet.data, else stubs/data/wallet.json above the working folder. */
        public static Seed load() {
            File file = null;
            String path = System.getProperty("messenger.wallet.data");
            if (path != null) {
                file = new File(path);
            } else {
                for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                    File candidate = new File(dir, "stubs/data/wallet.json");
                    if (candidate.isFile()) {
                        file = candidate;
                        break;
                    }
                }
            }
            if (file == null || !file.isFile()) {
                return new Seed();
            }
            try (Reader reader = new FileReader(file)) {
                Seed seed = new Gson().fromJson(reader, Seed.class);
                return seed != null ? seed : new Seed();
            } catch (Exception e) {
                throw new IllegalStateException("bad wallet seed file " + file, e);
            }
        }
    }
}

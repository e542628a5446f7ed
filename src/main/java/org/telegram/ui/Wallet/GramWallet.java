package org.telegram.ui.Wallet;

import android.net.Uri;
import android.util.Base64;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_toncenter;
import org.telegram.tgnet.tl.TL_update;
import org.telegram.tgnet.tl.TL_wallet;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The account's gram wallet: its address (the one the messenger's servers hold for the user), its
 * balance and history read through the servers' blockchain API proxy (TL_toncenter), and sending,
 * which goes out as TL_wallet.sendTransfer. Amounts are nanograms (1 gram = 10^9). Changes are
 * announced with NotificationCenter.walletUpdate (state) and walletTransactionsUpdate (history).
 */
public class GramWallet {

    public static final long NANOGRAMS = 1_000_000_000L;
    private static final int HISTORY_PAGE = 20;
    /** How often a listened-to wallet asks for its balance again. */
    private static final long POLL_MS = 10_000;

    private static final GramWallet[] instances = new GramWallet[UserConfig.MAX_ACCOUNT_COUNT];

    public static GramWallet getInstance(int account) {
        GramWallet wallet = instances[account];
        if (wallet == null) {
            synchronized (GramWallet.class) {
                wallet = instances[account];
                if (wallet == null) {
                    instances[account] = wallet = new GramWallet(account);
                }
            }
        }
        return wallet;
    }

    private final int currentAccount;
    /** The apps connected to this wallet. */
    public final GramWalletTonConnect tonConnect;
    /** Builds this wallet's transfers and asks the network what they would cost. */
    public final WalletEngine2 engine;
    private String address;
    private long balance = -1;
    private boolean loading;
    private final ArrayList<Runnable> readyCallbacks = new ArrayList<>();
    private TransactionsList transactionsList;
    private int listeners;

    private GramWallet(int account) {
        currentAccount = account;
        tonConnect = new GramWalletTonConnect(account);
        engine = new WalletEngine2(this);
    }

    public ConnectionsManager getConnectionsManager() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    public String getAddress() {
        return address;
    }

    /** Nanograms, or -1 while the balance is not known. */
    public long getBalance() {
        return balance;
    }

    public boolean isReady() {
        return address != null && balance >= 0;
    }

    /** Forgets the loaded state (after the server said it no longer fits) and loads it again. */
    public void invalidateState() {
        balance = -1;
        load();
    }

    /** Runs callback on the UI thread once the address and balance are known, loading them if needed. */
    public void whenReady(Runnable callback) {
        if (isReady()) {
            callback.run();
            return;
        }
        readyCallbacks.add(callback);
        load();
    }

    /** Keeps the state fresh while a screen shows it; the returned runnable stops listening. */
    public Runnable listen() {
        listeners++;
        if (listeners == 1) {
            poll.run();
        }
        boolean[] cancelled = new boolean[1];
        return () -> {
            if (!cancelled[0]) {
                cancelled[0] = true;
                listeners--;
                if (listeners == 0) {
                    AndroidUtilities.cancelRunOnUIThread(poll);
                }
            }
        };
    }

    private final Runnable poll = this::pollNow;

    private void pollNow() {
        load();
        AndroidUtilities.runOnUIThread(poll, POLL_MS);
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        if (address == null) {
            TLRPC.User self = UserConfig.getInstance(currentAccount).getCurrentUser();
            if (self == null) {
                loading = false;
                return;
            }
            resolveWallet(self, false, (wallet, error) -> {
                if (wallet == null || !WalletEngine2.isValidAddress(wallet.address)) {
                    loading = false;
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletUpdate);
                    return;
                }
                address = wallet.address;
                state = wallet;
                loadBalance();
            });
        } else {
            loadBalance();
        }
    }

    private void loadBalance() {
        apiRequest("/api/v3/walletInformation", "address=" + Uri.encode(address), (json, error) -> {
            loading = false;
            if (json != null) {
                try {
                    balance = Long.parseLong(json.getString("balance"));
                } catch (JSONException | NumberFormatException e) {
                    FileLog.e(e);
                }
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletUpdate);
            if (isReady()) {
                ArrayList<Runnable> callbacks = new ArrayList<>(readyCallbacks);
                readyCallbacks.clear();
                for (Runnable r : callbacks) {
                    r.run();
                }
            }
        });
    }

    /**
     * The wallet of a user, asked from the messenger's servers; error "WALLET_USER_UNAVAILABLE"
     * when the user has none. showError is for callers that put errors on screen themselves.
     */
    public void resolveWallet(TLRPC.User user, boolean showError, Utilities.Callback2<TL_wallet.walletUserAddress, String> whenDone) {
        TL_wallet.getUserWallet req = new TL_wallet.getUserWallet();
        req.user_id = user.id;
        getConnectionsManager().sendRequestTyped(req, AndroidUtilities::runOnUIThread, (res, err) -> {
            whenDone.run(res, err != null ? err.text : (res == null ? "WALLET_USER_UNAVAILABLE" : null));
        });
    }

    /**
     * Works out what sending amount to address would cost without sending: answers a transaction
     * with the fee and the total. The returned runnable drops the answer.
     */
    public Runnable emulateSend(String toAddress, long amount, String comment, byte[] encryptionKey, Utilities.Callback2<TL_wallet.walletTransaction, String> whenDone) {
        return engine.emulate(toAddress, amount, comment, null, whenDone);
    }

    /**
     * Sends amount nanograms to address (or to the user's wallet). whenDone gets null on success, else
     * the error text; before it, whenQueued (if given) gets the sent transaction now shown as pending.
     * On success the balance and the history are loaded again.
     */
    public void send(TLRPC.User recipientUser, String toAddress, long amount, String comment, byte[] encryptionKey, String domain, Utilities.Callback<String> whenDone, Utilities.Callback<TL_wallet.walletTransaction> whenQueued) {
        if (!WalletEngine2.isValidAddress(toAddress)) {
            whenDone.run("WALLET_ADDRESS_INVALID");
            return;
        }
        if (amount <= 0) {
            whenDone.run("WALLET_AMOUNT_INVALID");
            return;
        }
        TL_wallet.sendTransfer req = new TL_wallet.sendTransfer();
        req.to_address = toAddress;
        req.amount = amount;
        req.comment = comment;
        sendTransfer(req, recipientUser, domain, whenDone, whenQueued);
    }

    private void sendTransfer(TL_wallet.sendTransfer req, TLRPC.User recipientUser, String domain, Utilities.Callback<String> whenDone, Utilities.Callback<TL_wallet.walletTransaction> whenQueued) {
        getConnectionsManager().sendRequestTyped(req, AndroidUtilities::runOnUIThread, (updates, err) -> {
            TL_update.TL_updateSentWalletTransaction sent = null;
            if (updates != null) {
                for (TLRPC.Update u : updates.updates) {
                    if (u instanceof TL_update.TL_updateSentWalletTransaction) {
                        sent = (TL_update.TL_updateSentWalletTransaction) u;
                    }
                }
            }
            if (sent == null || TextUtils.isEmpty(sent.msg_hash)) {
                whenDone.run(err != null ? err.text : "WALLET_SEND_FAILED");
                return;
            }
            if (sent.transaction != null) {
                if (recipientUser != null && sent.transaction.peer != null) {
                    sent.transaction.peer.user_id = recipientUser.id;
                }
                if (domain != null && sent.transaction.peer != null) {
                    sent.transaction.peer.domain = domain;
                }
                if (transactionsList != null) {
                    transactionsList.pending.add(0, sent.transaction);
                    transactionsList.rebuild();
                }
                if (whenQueued != null) {
                    whenQueued.run(sent.transaction);
                }
            }
            invalidateState();
            if (transactionsList != null) {
                transactionsList.reload();
            }
            whenDone.run(null);
        });
    }

    /** The account's history, loaded page by page with load(). */
    public TransactionsList getTransactions() {
        if (transactionsList == null) {
            transactionsList = new TransactionsList();
        }
        return transactionsList;
    }

    public class TransactionsList {
        /** What the chain reports, newest first. */
        public final ArrayList<TL_wallet.walletTransaction> transactions = new ArrayList<>();
        /** Sent from here and not yet reported by the chain, then the reported ones. */
        public final ArrayList<TL_wallet.walletTransaction> allTransactions = new ArrayList<>();
        final ArrayList<TL_wallet.walletTransaction> pending = new ArrayList<>();
        private boolean loadingPage;
        private boolean endReached;
        private int generation;

        public boolean isLoading() {
            return loadingPage;
        }

        public boolean isEndReached() {
            return endReached;
        }

        public boolean hasEndReached() {
            return endReached;
        }

        /** Stops a page that is on its way; load() asks again. */
        public void cancel() {
            generation++;
            loadingPage = false;
        }

        /** Loads the next page once the address is known. */
        public void load() {
            if (loadingPage || endReached) {
                return;
            }
            if (address == null) {
                whenReady(this::load);
                return;
            }
            loadingPage = true;
            final int gen = generation;
            String query = "account=" + Uri.encode(address) + "&limit=" + HISTORY_PAGE + "&offset=" + transactions.size();
            apiRequest("/api/v3/transactions", query, (json, error) -> {
                if (gen != generation) {
                    return;
                }
                loadingPage = false;
                if (json == null) {
                    return;
                }
                JSONArray list = json.optJSONArray("transactions");
                int count = list == null ? 0 : list.length();
                for (int i = 0; i < count; i++) {
                    TL_wallet.walletTransaction tx = parseTransaction(list.optJSONObject(i));
                    if (tx != null) {
                        transactions.add(tx);
                        for (int p = pending.size() - 1; p >= 0; p--) {
                            if (TextUtils.equals(pending.get(p).msg_hash, tx.msg_hash)) {
                                pending.remove(p);
                            }
                        }
                    }
                }
                endReached = count < HISTORY_PAGE;
                rebuild();
            });
        }

        void reload() {
            cancel();
            transactions.clear();
            endReached = false;
            load();
        }

        /** Shortens a bare address for a history row: its first and last four characters. */
        public final Utilities.CallbackReturn<String, CharSequence> addressFormatter = address ->
                address.length() > 12 ? address.substring(0, 4) + "\u2026" + address.substring(address.length() - 4) : address;

        void rebuild() {
            allTransactions.clear();
            allTransactions.addAll(pending);
            allTransactions.addAll(transactions);
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletTransactionsUpdate);
        }
    }

    private static TL_wallet.walletTransaction parseTransaction(JSONObject o) {
        if (o == null) {
            return null;
        }
        TL_wallet.walletTransaction tx = new TL_wallet.walletTransaction();
        tx.id = o.optString("hash");
        tx.tx_hash = tx.id;
        tx.msg_hash = o.optString("msg_hash", null);
        tx.date = o.optInt("now");
        tx.incoming = o.optBoolean("incoming");
        long value = Long.parseLong(o.optString("amount", "0"));
        tx.fee = Long.parseLong(o.optString("fee", "0"));
        tx.amount = tx.incoming ? value : -value;
        tx.total = tx.incoming ? value : value + tx.fee;
        tx.comment = o.optString("comment", null);
        tx.peer = new TL_wallet.walletTransactionPeerAddress();
        tx.peer.address = o.optString("counterparty", null);
        tx.peer.user_id = o.optLong("counterparty_user_id");
        return tx;
    }

    void apiRequest(String endpoint, String query, Utilities.Callback2<JSONObject, String> whenDone) {
        TL_toncenter.performApiRequest req = new TL_toncenter.performApiRequest();
        req.endpoint = endpoint;
        req.query = query;
        getConnectionsManager().sendRequestTyped(req, AndroidUtilities::runOnUIThread, (res, err) -> {
            if (err != null || res == null || res.response == null) {
                whenDone.run(null, err != null ? err.text : "WALLET_API_FAILED");
                return;
            }
            try {
                whenDone.run(new JSONObject(res.response.data), null);
            } catch (JSONException e) {
                FileLog.e(e);
                whenDone.run(null, "WALLET_API_FAILED");
            }
        });
    }

    public static boolean addressEquals(String a, String b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.equals(b)) {
            return true;
        }
        // The same account written bounceable (EQ..) and non-bounceable (UQ..), or in base64 and base64url.
        String ua = a.replace('+', '-').replace('/', '_');
        String ub = b.replace('+', '-').replace('/', '_');
        if (ua.length() != 48 || ub.length() != 48) {
            return false;
        }
        try {
            byte[] da = Base64.decode(ua, Base64.URL_SAFE), db = Base64.decode(ub, Base64.URL_SAFE);
            return Arrays.equals(Arrays.copyOfRange(da, 1, 34), Arrays.copyOfRange(db, 1, 34));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Nanograms as grams, without trailing zeros: 1500000000 gives "1.5". */
    public static String formatGrams(long nanograms) {
        BigDecimal grams = BigDecimal.valueOf(nanograms, 9).stripTrailingZeros();
        return grams.scale() < 0 ? grams.setScale(0).toPlainString() : grams.toPlainString();
    }

    /** A balance to show: at most two decimals (rounded down, so it never shows more than there is), or all when exact. */
    public static String formatGramsBalance(long nanograms, boolean exact) {
        if (exact) {
            return formatGrams(nanograms);
        }
        BigDecimal grams = BigDecimal.valueOf(nanograms, 9).setScale(2, RoundingMode.DOWN).stripTrailingZeros();
        return grams.scale() < 0 ? grams.setScale(0).toPlainString() : grams.toPlainString();
    }

    public static CharSequence formatGramsWithUnit(long nanograms) {
        return formatGrams(nanograms) + " TON";
    }

    public static CharSequence formatGramsWithUnit(CharSequence grams) {
        return grams + " TON";
    }

    public static CharSequence formatGramsBalanceWithUnit(long nanograms, boolean exact) {
        return formatGramsBalance(nanograms, exact) + " TON";
    }

    /**
     * Works out what moving collectible to toAddress would cost without moving it: answers a
     * transaction carrying the collectible, the comment and the fee. The returned runnable drops
     * the answer.
     */
    public Runnable emulateSendNFT(String toAddress, TL_wallet.nftItem collectible, Utilities.Callback2<TL_wallet.walletTransaction, String> whenDone) {
        return emulateSendNFT(toAddress, collectible, null, whenDone);
    }

    public Runnable emulateSendNFT(String toAddress, TL_wallet.nftItem collectible, String comment, Utilities.Callback2<TL_wallet.walletTransaction, String> whenDone) {
        GramWallet2EmulationRequest request = new GramWallet2EmulationRequest(this, toAddress, collectible, comment, whenDone);
        request.run();
        return request::cancel;
    }

    /** Grams with the point and the fraction shrunk to scale: "12.5" with ".5" smaller. */
    public static SpannableStringBuilder formatGramsScaled(long nanograms, float scale) {
        SpannableStringBuilder sb = new SpannableStringBuilder(formatGrams(nanograms));
        int point = TextUtils.indexOf(sb, '.');
        if (point >= 0) {
            sb.setSpan(new RelativeSizeSpan(scale), point, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /** The currency amounts are also shown in. */
    public final Currencies currencies = new Currencies();

    /**
     * The fiat currency amounts are also shown in: the user's choice ("USD" until one is made, kept
     * in the account's settings) among the rates the servers give, asked for when first read.
     */
    public class Currencies {
        private TL_wallet.currencyRates rates;
        private boolean loadingRates;

        public String getCurrency() {
            return MessagesController.getMainSettings(currentAccount).getString("walletCurrency", "USD");
        }

        public void setCurrency(String currency) {
            MessagesController.getMainSettings(currentAccount).edit().putString("walletCurrency", currency).apply();
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletUpdate);
        }

        /** The rates, or null while they load; they come with the gram's price, which goes to the config. */
        public TL_wallet.currencyRates getCurrencies() {
            if (rates == null && !loadingRates) {
                loadingRates = true;
                ConnectionsManager.getInstance(currentAccount).sendRequestTyped(new TL_wallet.getCurrencyRates(), AndroidUtilities::runOnUIThread, (res, error) -> {
                    loadingRates = false;
                    if (res != null) {
                        rates = res;
                        MessagesController.getInstance(currentAccount).config.tonUsdRate.set(res.ton_usd_rate);
                        MessagesController.getInstance(currentAccount).config.walletTransferMinNanos.set(res.transfer_min_nanos);
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletUpdate);
                    }
                });
            }
            return rates;
        }

        public TL_wallet.currencyRate getSelectedCurrencyRate() {
            return find(getCurrency());
        }

        /** Units of the chosen currency one US dollar buys; 0 while unknown. */
        public double getCurrencyRate() {
            TL_wallet.currencyRate rate = getSelectedCurrencyRate();
            return rate == null ? 0 : rate.rate;
        }

        /** The chosen currency's name, null while the rates load. */
        public CharSequence getCurrencyTitle() {
            TL_wallet.currencyRate rate = getSelectedCurrencyRate();
            return rate == null ? null : !TextUtils.isEmpty(rate.translatedTitle) ? rate.translatedTitle : rate.title;
        }

        /** The ones to offer first: the chosen currency, then the one of the app's locale. */
        public ArrayList<TL_wallet.currencyRate> getHintCurrencies() {
            ArrayList<TL_wallet.currencyRate> hints = new ArrayList<>();
            TL_wallet.currencyRate chosen = getSelectedCurrencyRate();
            if (chosen != null) {
                hints.add(chosen);
            }
            try {
                TL_wallet.currencyRate local = find(Currency.getInstance(LocaleController.getInstance().getCurrentLocale()).getCurrencyCode());
                if (local != null && local != chosen) {
                    hints.add(local);
                }
            } catch (IllegalArgumentException | NullPointerException ignore) {
                // a locale without a country has no currency
            }
            return hints;
        }

        private TL_wallet.currencyRate find(String code) {
            TL_wallet.currencyRates all = getCurrencies();
            if (all != null) {
                for (TL_wallet.currencyRate rate : all.rates) {
                    if (rate != null && TextUtils.equals(rate.currency, code)) {
                        return rate;
                    }
                }
            }
            return null;
        }
    }

    public CharSequence formatCurrency(long nanograms) {
        return formatCurrency(nanograms, false);
    }

    /**
     * nanograms in the chosen currency, written its way ("$3.20", "2 944,00 \u20ac"); empty while the
     * rates or the gram's price are unknown. With small set (fees), an amount that its decimals
     * would round to zero keeps two significant digits.
     */
    public CharSequence formatCurrency(long nanograms, boolean small) {
        TL_wallet.currencyRate rate = currencies.getSelectedCurrencyRate();
        double tonUsdRate = MessagesController.getInstance(currentAccount).config.tonUsdRate.get();
        if (rate == null || !(rate.rate > 0) || Double.isInfinite(rate.rate) || !(tonUsdRate > 0) || Double.isInfinite(tonUsdRate)) {
            return "";
        }
        BigDecimal value = BigDecimal.valueOf(nanograms, 9).multiply(BigDecimal.valueOf(tonUsdRate)).multiply(BigDecimal.valueOf(rate.rate));
        BigDecimal shown = value.setScale(Math.max(0, rate.exp), RoundingMode.HALF_UP);
        if (small && shown.signum() == 0 && value.signum() != 0) {
            shown = value.round(new MathContext(2, RoundingMode.HALF_UP));
        }
        String digits = shown.abs().toPlainString();
        int point = digits.indexOf('.');
        String whole = point < 0 ? digits : digits.substring(0, point);
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < whole.length(); i++) {
            if (i > 0 && (whole.length() - i) % 3 == 0 && rate.thousandsSeparator != null) {
                number.append(rate.thousandsSeparator);
            }
            number.append(whole.charAt(i));
        }
        if (point >= 0) {
            number.append(TextUtils.isEmpty(rate.decimalSeparator) ? "." : rate.decimalSeparator).append(digits, point + 1, digits.length());
        }
        String symbol = TextUtils.isEmpty(rate.symbol) ? rate.currency : rate.symbol;
        String space = rate.spaceBetween ? " " : "";
        String sign = shown.signum() < 0 ? "-" : "";
        return rate.symbolLeft ? sign + symbol + space + number : sign + number + space + symbol;
    }

    /** Grams with the unit, exactly or (exact false) as a balance is shown. */
    public static CharSequence formatGramCapital(long nanograms, boolean exact) {
        return formatGramsBalanceWithUnit(nanograms, exact);
    }

    public static CharSequence formatGramCapital(long nanograms) {
        return formatGramCapital(nanograms, true);
    }

    /**
     * Whether two copies are the same transaction: the same chain hash, or, for one sent from here
     * and not yet on the chain, the same message hash.
     */
    public static boolean transactionMatches(TL_wallet.walletTransaction a, TL_wallet.walletTransaction b) {
        if (a == null || b == null) {
            return a == b;
        }
        return !TextUtils.isEmpty(a.id) && TextUtils.equals(a.id, b.id) || !TextUtils.isEmpty(a.msg_hash) && TextUtils.equals(a.msg_hash, b.msg_hash);
    }

    /**
     * Whether a chat message is the transfer card of this transaction: a gram transfer action for
     * the same amount to or from the same address.
     */
    public static boolean messageMatchesTransaction(org.telegram.messenger.MessageObject messageObject, TL_wallet.walletTransaction transaction) {
        if (messageObject == null || transaction == null || !(messageObject.messageOwner.action instanceof TLRPC.TL_messageActionGramTransfer)) {
            return false;
        }
        TLRPC.TL_messageActionGramTransfer action = (TLRPC.TL_messageActionGramTransfer) messageObject.messageOwner.action;
        return action.amount == Math.abs(transaction.amount) && transaction.peer != null && TextUtils.equals(action.peer_address, transaction.peer.address);
    }

    /**
     * Brings a copy of the history up to date from the shared one without moving what it holds:
     * a transaction present in both is replaced by the fresh copy, and older ones the copy lacks
     * (pages loaded since) are added at its end.
     */
    public static void mergeTransactions(ArrayList<TL_wallet.walletTransaction> into, ArrayList<TL_wallet.walletTransaction> from) {
        int lastMatched = -1;
        for (int f = 0; f < from.size(); f++) {
            for (int i = 0; i < into.size(); i++) {
                if (into.get(i) == from.get(f) || transactionMatches(into.get(i), from.get(f))) {
                    into.set(i, from.get(f));
                    lastMatched = f;
                    break;
                }
            }
        }
        if (lastMatched >= 0 || into.isEmpty()) {
            for (int f = lastMatched + 1; f < from.size(); f++) {
                into.add(from.get(f));
            }
        }
    }

    private CollectiblesList collectiblesList;

    /** The collectibles the wallet holds, loaded page by page with load(). */
    public CollectiblesList getCollectibles() {
        if (collectiblesList == null) {
            collectiblesList = new CollectiblesList();
        }
        return collectiblesList;
    }

    public class CollectiblesList {
        public final ArrayList<TL_wallet.nftItem> collectibles = new ArrayList<>();
        /** Addresses of the collectibles being sent away. */
        private final ArrayList<String> sending = new ArrayList<>();

        public boolean isSending(String nftAddress) {
            return sending.contains(nftAddress);
        }
        private final ArrayList<Runnable> subscribers = new ArrayList<>();
        private boolean loading;
        private boolean loaded;
        private boolean endReached;
        private String error;
        private int generation;

        public boolean isLoading() {
            return loading;
        }

        /** Whether a page has arrived since the list was made or invalidated. */
        public boolean isLoaded() {
            return loaded;
        }

        public boolean isEndReached() {
            return endReached;
        }

        /** Why the last page failed, or null. */
        public String getError() {
            return error;
        }

        /** runnable runs on every change: a page, a failure, a reload. */
        public void subscribe(Runnable runnable) {
            subscribers.add(runnable);
        }

        public void unsubscribe(Runnable runnable) {
            subscribers.remove(runnable);
        }

        /** Loads the next page once the address is known. */
        public void load() {
            load(false);
        }

        /** Asks for the first page again (the holdings may have changed); it replaces the list when it comes. */
        public void invalidate() {
            generation++;
            loading = false;
            endReached = false;
            load(true);
        }

        private void load(boolean replace) {
            if (loading || endReached) {
                return;
            }
            if (address == null) {
                whenReady(() -> load(replace));
                return;
            }
            loading = true;
            error = null;
            final int gen = generation;
            String query = "owner_address=" + Uri.encode(address) + "&limit=" + HISTORY_PAGE + "&offset=" + (replace ? 0 : collectibles.size());
            apiRequest("/api/v3/nft/items", query, (json, err) -> {
                if (gen != generation) {
                    return;
                }
                loading = false;
                if (json == null) {
                    error = err;
                } else {
                    if (replace) {
                        collectibles.clear();
                    }
                    JSONArray items = json.optJSONArray("nft_items");
                    int count = items == null ? 0 : items.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject o = items.optJSONObject(i);
                        TL_wallet.nftItem item = new TL_wallet.nftItem();
                        item.address = o.optString("address");
                        item.name = o.optString("name", null);
                        item.description = o.optString("description", null);
                        collectibles.add(item);
                    }
                    loaded = true;
                    endReached = count < HISTORY_PAGE;
                }
                for (Runnable r : new ArrayList<>(subscribers)) {
                    r.run();
                }
            });
        }
    }

    /** The other side of a transfer as a transaction shows it: the user (with the address) or the bare address, with its .ton domain. */
    public static TL_wallet.WalletTransactionPeer createRecipientPeer(TLRPC.User user, String address, String domain) {
        TL_wallet.WalletTransactionPeer peer = user != null ? new TL_wallet.walletTransactionPeerUser() : new TL_wallet.walletTransactionPeerAddress();
        if (user != null) {
            peer.user_id = user.id;
        }
        peer.address = address;
        peer.domain = domain;
        return peer;
    }

    /** Fetches one of this wallet's transactions by its hash (id); whenDone gets null when the chain has none. */
    public void getTransaction(String hash, Utilities.Callback<TL_wallet.walletTransaction> whenDone) {
        whenReady(() -> apiRequest("/api/v3/transactions", "account=" + Uri.encode(address) + "&hash=" + Uri.encode(hash) + "&limit=1", (json, error) -> {
            JSONArray list = json == null ? null : json.optJSONArray("transactions");
            whenDone.run(list == null || list.length() == 0 ? null : parseTransaction(list.optJSONObject(0)));
        }));
    }

    /** This account's wallet as the servers know it (its address and the key comments to it are encrypted with); null until loaded. */
    public TL_wallet.walletUserAddress state;
    /** Wallets this account held before the current one, whose money can still be moved over. */
    public final ArrayList<PreviousWallet> previousWallets = new ArrayList<>();

    public static class PreviousWallet {
        public String address;
        /** Nanograms. */
        public long balance;
        public boolean loading;
    }

    /** Nanograms left in the previous wallets. */
    public long getBalanceOfPreviousWallets() {
        long sum = 0;
        for (PreviousWallet previous : previousWallets) {
            sum += Math.max(0, previous.balance);
        }
        return sum;
    }

    /** Money can leave the wallet: its address is known and it holds some. */
    public boolean canSend() {
        return address != null && balance > 0;
    }

    /** Fees paid by the service rather than the wallet; the chain this client talks to has no such relayer. */
    public boolean isGaslessAvailable() {
        return false;
    }

    /** The engine connected apps' requests go through; null while this wallet has no state. */
    public WalletEngine2 tonConnectEngine() {
        return state == null ? null : engine;
    }

    /** The wallet's 24 secret words; close() wipes them, so a holder that hands them on gives a copy(). */
    public static class SecretPhrase {
        private final char[][] words;

        public SecretPhrase(String[] words) {
            this.words = new char[words.length][];
            for (int i = 0; i < words.length; i++) {
                this.words[i] = words[i].toCharArray();
            }
        }

        private SecretPhrase(char[][] words) {
            this.words = words;
        }

        public SecretPhrase copy() {
            char[][] copy = new char[words.length][];
            for (int i = 0; i < words.length; i++) {
                copy[i] = words[i].clone();
            }
            return new SecretPhrase(copy);
        }

        public String[] getWords() {
            String[] out = new String[words.length];
            for (int i = 0; i < words.length; i++) {
                out[i] = new String(words[i]);
            }
            return out;
        }

        /** There are 24 words, each on the secret-phrase word list. */
        public boolean isValid() {
            if (words.length != 24) {
                return false;
            }
            List<String> list = Arrays.asList(WalletEngine2.getMnemonicWordlist());
            for (char[] word : words) {
                if (!list.contains(new String(word))) {
                    return false;
                }
            }
            return true;
        }

        /** The wallet's Ed25519 public key: the phrase's seed (PBKDF2-HMAC-SHA512 with "TON default seed") as its private key. */
        public byte[] publicKey() {
            try {
                byte[] encoded = keyPair().getPublic().getEncoded();
                return Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
            } catch (Exception e) {
                FileLog.e(e);
                return null;
            }
        }

        /** The wallet's Ed25519 key pair, whose private half signs for the wallet. */
        public java.security.KeyPair keyPair() throws Exception {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
            byte[] seed = factory.generateSecret(new PBEKeySpec(TextUtils.join(" ", getWords()).toCharArray(), "TON default seed".getBytes(StandardCharsets.UTF_8), 100000, 512)).getEncoded();
            // the key is drawn from the seed as the random source, which the JDK's provider honours (some others draw their own)
            KeyPairGenerator generator;
            try {
                generator = KeyPairGenerator.getInstance("Ed25519", "SunEC");
            } catch (java.security.NoSuchProviderException e) {
                generator = KeyPairGenerator.getInstance("Ed25519");
            }
            generator.initialize(255, new SecureRandom() {
                @Override
                public void nextBytes(byte[] bytes) {
                    System.arraycopy(seed, 0, bytes, 0, bytes.length);
                }
            });
            return generator.generateKeyPair();
        }

        public void close() {
            for (char[] word : words) {
                Arrays.fill(word, '\0');
            }
        }
    }

    /** Keeps phrase on this device as the wallet's secret (its local backup); its public key becomes the wallet's. */
    public void setSecretPhrase(SecretPhrase phrase) {
        byte[] key = phrase.publicKey();
        MessagesController.getMainSettings(currentAccount).edit()
                .putString("walletSecretPhrase", TextUtils.join(" ", phrase.getWords()))
                .putString("walletPublicKey", key == null ? null : Utilities.bytesToHex(key))
                .apply();
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletUpdate);
    }

    /** The wallet's public key: the local backup's, else the one the servers hold; null when neither has one. */
    public byte[] getPublicKey() {
        String hex = MessagesController.getMainSettings(currentAccount).getString("walletPublicKey", null);
        if (!TextUtils.isEmpty(hex)) {
            return Utilities.hexToBytes(hex);
        }
        return state == null ? null : state.public_key;
    }

    /**
     * Hands the secret phrase kept on this device to whenDone (the caller closes it), or the error
     * "NO_LOCAL_BACKUP" when none is kept.
     */
    public void getSecretPhrase(boolean authenticate, boolean forExport, Utilities.Callback2<SecretPhrase, String> whenDone) {
        String words = MessagesController.getMainSettings(currentAccount).getString("walletSecretPhrase", null);
        if (TextUtils.isEmpty(words)) {
            whenDone.run(null, "NO_LOCAL_BACKUP");
            return;
        }
        whenDone.run(new SecretPhrase(words.split(" ")), null);
    }

    /** whenDone gets null when the secret phrase is kept on this device, else "NO_LOCAL_BACKUP". */
    public void makeSureSecretPhraseBackedUpLocally(boolean authenticate, boolean forExport, Utilities.Callback<String> whenDone) {
        getSecretPhrase(authenticate, forExport, (phrase, error) -> {
            if (phrase != null) {
                phrase.close();
            }
            whenDone.run(error);
        });
    }

    /**
     * Reads the encrypted comment of a transfer with address; it needs the wallet's secret phrase.
     * The chain this client talks to keeps comments as they were written, so the text is the comment.
     */
    public void decryptTransactionComment(String comment, String address, Utilities.Callback2<String, String> whenDone) {
        getSecretPhrase(true, false, (phrase, error) -> {
            if (phrase == null) {
                whenDone.run(null, error);
                return;
            }
            phrase.close();
            whenDone.run(comment, null);
        });
    }

    /** Who holds the wallet at toAddress: user_id 0 when no user of the messenger does. */
    public void resolveWallet(String toAddress, Utilities.Callback2<TL_wallet.walletUserAddress, String> whenDone) {
        if (!WalletEngine2.isValidAddress(toAddress)) {
            whenDone.run(null, "WALLET_ADDRESS_INVALID");
            return;
        }
        apiRequest("/api/v3/walletInformation", "address=" + Uri.encode(toAddress), (json, error) -> {
            if (json == null) {
                whenDone.run(null, error);
                return;
            }
            TL_wallet.walletUserAddress res = new TL_wallet.walletUserAddress();
            res.address = toAddress;
            res.user_id = json.optLong("owner");
            whenDone.run(res, null);
        });
    }

    /** Moves collectible to toAddress (the user's wallet); whenDone gets null on success, else the error. */
    public void sendNFT(TLRPC.User recipientUser, String toAddress, TL_wallet.nftItem collectible, String pin, Utilities.Callback<String> whenDone) {
        if (!WalletEngine2.isValidAddress(toAddress)) {
            whenDone.run("WALLET_ADDRESS_INVALID");
            return;
        }
        TL_wallet.sendTransfer req = new TL_wallet.sendTransfer();
        req.to_address = toAddress;
        req.nft_address = collectible.address;
        CollectiblesList collectibles = getCollectibles();
        collectibles.sending.add(collectible.address);
        sendTransfer(req, recipientUser, null, error -> {
            collectibles.sending.remove(collectible.address);
            if (error == null) {
                collectibles.invalidate();
            }
            whenDone.run(error);
        }, null);
    }

    /**
     * Sends a prepared transfer req (error: the preparing step failed) for transaction, which the
     * history shows as pending meanwhile: once the chain took it, the sent transaction (to user, or
     * domain) stands in its place and whenSent runs; on a failure transaction is marked failed.
     */
    static void processSendTransfer(GramWallet wallet, Runnable whenSent, SendMessagesHelper sendHelper, MessageObject messageObject, TL_wallet.walletTransaction transaction, String comment, TransactionsList transactionsList, long peerId, TLRPC.User user, TL_wallet.sendTransfer req, String error, String domain) {
        Utilities.Callback<String> failed = err -> {
            FileLog.e("wallet transfer failed: " + err);
            if (transaction != null) {
                transaction.pending = false;
                transaction.failed = true;
                if (transactionsList != null) {
                    transactionsList.rebuild();
                }
            }
        };
        if (req == null || error != null) {
            failed.run(error);
            return;
        }
        if (req.comment == null) {
            req.comment = comment;
        }
        wallet.sendTransfer(req, user, domain, err -> {
            if (err != null) {
                failed.run(err);
            } else if (whenSent != null) {
                whenSent.run();
            }
        }, sent -> {
            if (user == null && peerId != 0 && sent.peer != null) {
                sent.peer.user_id = peerId;
            }
            if (transaction != null && transactionsList != null && transactionsList.pending.remove(transaction)) {
                transactionsList.rebuild();
            }
        });
    }

    /** Grams kept for the user by the messenger's custodial wallet; the client is told of none. */
    public boolean hasWaltBalance() {
        return false;
    }

    /** The custodial wallet's page. */
    public String getWaltUrl() {
        return "https://t.me/wallet";
    }
}

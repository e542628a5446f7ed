package org.telegram.ui.Wallet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.IconBackgroundColors;
import org.telegram.ui.Components.LayoutHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The apps connected to an account's wallet (TonConnect sessions), as the messenger's servers keep
 * them: loaded on first look, and ended one at a time. Each change posts walletUpdate.
 */
public class GramWalletTonConnect {

    private final int currentAccount;
    public final ArrayList<TL_wallet.tonConnectSession> sessions = new ArrayList<>();
    private boolean loaded;
    private boolean loading;

    GramWalletTonConnect(int account) {
        currentAccount = account;
    }

    /** Whether the list is still on its way; the first call starts loading it. */
    public boolean isLoadingSessions() {
        if (!loaded && !loading) {
            loading = true;
            ConnectionsManager.getInstance(currentAccount).sendRequestTyped(new TL_wallet.getTonConnectSessions(), AndroidUtilities::runOnUIThread, (res, err) -> {
                loading = false;
                if (res != null) {
                    loaded = true;
                    setSessions(res);
                }
            });
        }
        return loading;
    }

    /** Ends session; whenDone gets null once it is gone, else the error text. */
    public void disconnectSession(TL_wallet.tonConnectSession session, Utilities.Callback<String> whenDone) {
        TL_wallet.disconnectTonConnectSession req = new TL_wallet.disconnectTonConnectSession();
        req.id = session.id;
        ConnectionsManager.getInstance(currentAccount).sendRequestTyped(req, AndroidUtilities::runOnUIThread, (res, err) -> {
            if (res == null) {
                whenDone.run(err != null ? err.text : "TONCONNECT_DISCONNECT_FAILED");
                return;
            }
            setSessions(res);
            whenDone.run(null);
        });
    }

    private void setSessions(TL_wallet.tonConnectSessions res) {
        sessions.clear();
        sessions.addAll(res.sessions);
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletUpdate);
    }

    /** The same connection: the same id, or the same app client when ids are not known yet. */
    public static boolean isMatchingSession(TL_wallet.tonConnectSession a, TL_wallet.tonConnectSession b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.id != 0 && b.id != 0) {
            return a.id == b.id;
        }
        return !TextUtils.isEmpty(a.dapp_client_id) && TextUtils.equals(a.dapp_client_id, b.dapp_client_id);
    }

    /** The same app, whatever its connection: the same app client, or the same manifest url. */
    public static boolean isSameSession(TL_wallet.tonConnectSession a, TL_wallet.tonConnectSession b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (!TextUtils.isEmpty(a.dapp_client_id) && TextUtils.equals(a.dapp_client_id, b.dapp_client_id)) {
            return true;
        }
        return a.manifest != null && b.manifest != null && !TextUtils.isEmpty(a.manifest.url) && TextUtils.equals(a.manifest.url, b.manifest.url);
    }

    /** A connected app's transaction request (TonConnect): its messages, their total and the time it is good until (0: always). */
    public static class Transaction {
        public final ArrayList<Message> messages = new ArrayList<>();
        public final long total;
        public final int validUntil;

        public static class Message {
            public final String address;
            public final long amount;
            /** The message body as a base64 bag of cells, if any. */
            public final String payload;
            /** The text comment the body holds, if it is one. */
            public final String comment;

            Message(JSONObject json) throws JSONException {
                address = json.getString("address");
                amount = Long.parseLong(json.getString("amount"));
                payload = TextUtils.isEmpty(json.optString("payload")) ? null : json.optString("payload");
                comment = payload == null ? null : commentOf(payload);
            }
        }

        public Transaction(JSONObject json) throws JSONException {
            JSONArray list = json.getJSONArray("messages");
            long sum = 0;
            for (int i = 0; i < list.length(); i++) {
                Message message = new Message(list.getJSONObject(i));
                messages.add(message);
                sum += message.amount;
            }
            total = sum;
            validUntil = (int) json.optLong("valid_until");
        }
    }

    /** The text of a comment body (a root cell starting with op 0), or null when payload holds something else. */
    static String commentOf(String payload) {
        try {
            byte[] boc = Base64.decode(payload, Base64.DEFAULT);
            int flags = boc[4] & 0xff, refSize = flags & 7, offsetSize = boc[5] & 0xff;
            int at = 6 + refSize * 3 + offsetSize;
            int root = 0;
            for (int i = 0; i < refSize; i++) root = root << 8 | boc[at++] & 0xff;
            int cells = 0;
            for (int i = 0; i < refSize; i++) cells = cells << 8 | boc[6 + i] & 0xff;
            if ((flags & 0x80) != 0) at += cells * offsetSize;
            for (int i = 0; i < root; i++) at += 2 + ((boc[at + 1] & 0xff) + 1) / 2 + (boc[at] & 7) * refSize;
            int length = (boc[at + 1] & 0xff) / 2;
            if (length < 4 || boc[at + 2] != 0 || boc[at + 3] != 0 || boc[at + 4] != 0 || boc[at + 5] != 0) {
                return null;
            }
            return new String(boc, at + 6, length - 4, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Checks a sign-data request: a text, binary or cell payload with its content, from this wallet if it says. */
    public static void validateSignData(JSONObject payload, String address) {
        String type = payload.optString("type");
        String field = "text".equals(type) ? "text" : "binary".equals(type) ? "bytes" : "cell".equals(type) ? "cell" : null;
        if (field == null || TextUtils.isEmpty(payload.optString(field))) {
            throw new IllegalArgumentException("SIGN_DATA_PAYLOAD_INVALID");
        }
        checkFrom(payload, address);
    }

    /** Checks a transaction request: one to four messages to valid addresses with amounts, from this wallet if it says, not expired at now. */
    public static void validateTransaction(JSONObject transaction, String address, int now) throws JSONException {
        JSONArray messages = transaction.getJSONArray("messages");
        if (messages.length() < 1 || messages.length() > 4) {
            throw new IllegalArgumentException("TRANSACTION_MESSAGES_INVALID");
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            if (!WalletEngine2.isValidAddress(message.optString("address")) || !message.optString("amount").matches("[0-9]{1,18}")) {
                throw new IllegalArgumentException("TRANSACTION_MESSAGE_INVALID");
            }
        }
        long validUntil = transaction.optLong("valid_until");
        if (validUntil != 0 && validUntil <= now) {
            throw new IllegalArgumentException("TRANSACTION_EXPIRED");
        }
        checkFrom(transaction, address);
    }

    private static void checkFrom(JSONObject request, String address) {
        String from = request.optString("from");
        if (!TextUtils.isEmpty(from) && !GramWallet.addressEquals(WalletEngine2.toUserFriendlyAddress(from), WalletEngine2.toUserFriendlyAddress(address))) {
            throw new IllegalArgumentException("WALLET_ADDRESS_MISMATCH");
        }
    }

    /** The error text of a failed request (logged under what), for the user. */
    public static String rpc(String what, TLRPC.TL_error error) {
        String text = error == null || TextUtils.isEmpty(error.text) ? "UNKNOWN_ERROR" : error.text;
        log(what, text);
        return text;
    }

    /** The text of a failure (logged under what), for the user. */
    public static String exception(String what, Exception e) {
        FileLog.e(what, e);
        return TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
    }

    public static void log(String what, String error) {
        FileLog.e("tonconnect " + what + ": " + error);
    }

    /** A centred text of a request sheet, sizeDp large. */
    public static TextView requestText(Context context, CharSequence text, int sizeDp, Theme.ResourcesProvider resourcesProvider) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        view.setText(text);
        return view;
    }

    /** The app's name or domain in a rounded chip. */
    public static View domainView(Context context, String domain, Theme.ResourcesProvider resourcesProvider) {
        TextView view = requestText(context, domain, 14, resourcesProvider);
        view.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(4), AndroidUtilities.dp(10), AndroidUtilities.dp(4));
        view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(12), Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider)));
        return view;
    }

    /** A titled white card that the request's rows are added to. */
    public static ViewGroup transactionBlock(Context context, String title, Theme.ResourcesProvider resourcesProvider) {
        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        block.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(16), Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider)));
        TextView header = requestText(context, title, 14, resourcesProvider);
        header.setGravity(Gravity.LEFT);
        header.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader, resourcesProvider));
        block.addView(header, LayoutHelper.createLinear(-1, -2, 16, 12, 16, 4));
        return block;
    }

    /** One row of a request: icon on its colour, title, subtitle, the amount at the end, the comment under it. */
    public static View block(Context context, IconBackgroundColors colors, int icon, String title, CharSequence subtitle, CharSequence price, String comment, Theme.ResourcesProvider resourcesProvider) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setBackground(Theme.createCircleDrawable(AndroidUtilities.dp(36), colors.bottom));
        row.addView(iconView, LayoutHelper.createLinear(36, 36));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        for (CharSequence line : new CharSequence[] {title, subtitle, comment}) {
            if (!TextUtils.isEmpty(line)) {
                TextView text = requestText(context, line, line == title ? 16 : 14, resourcesProvider);
                text.setGravity(Gravity.LEFT);
                texts.addView(text);
            }
        }
        row.addView(texts, LayoutHelper.createLinear(0, -2, 1f, 12, 0, 12, 0));
        row.addView(requestText(context, price, 16, resourcesProvider));
        return row;
    }

    /** An address's first and last four characters: "EQAB…wxyz". */
    public static String shortAddress(String address) {
        String friendly = WalletEngine2.toUserFriendlyAddress(address);
        return friendly == null || friendly.length() <= 8 ? friendly : friendly.substring(0, 4) + "\u2026" + friendly.substring(friendly.length() - 4);
    }

    /** An amount with its sign and unit: -1500000000 gives "-1.5 TON". */
    public static CharSequence actionPrice(long nanograms) {
        return (nanograms < 0 ? "-" : "+") + GramWallet.formatGramsWithUnit(Math.abs(nanograms));
    }

    /** What the request takes from the card's balance, as the card shows it: "-1.5". */
    public static CharSequence formatCardDebit(long nanograms) {
        return "-" + GramWallet.formatGrams(nanograms);
    }
}

/*
 * Presents a bot's wallet request, either a data-signing call or a transfer, in a bottom sheet and
 * reports exactly one outcome back to the caller through Delegate. open waits up to READY_WAIT_MS
 * for the account's GramWallet to become ready. show then checks the JSON call against the current
 * address and passes it to showSignData or showTransaction. Each sheet is wrapped in a Window
 * whose busy, closed and settled flags are shared by the button handlers, the background signing
 * work and the dismiss listener, so a dismiss without a result reports rejected. Signing and
 * state-init derivation run on the global queue, UI and Window updates return to the UI thread,
 * and transfers end in send.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_update;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.IconBackgroundColors;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LoadingSpan;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

public final class GramWalletWidget {

    /**
     * How long open waits for the wallet to report ready before giving up with badRequest and a
     * "no wallet" error.
     */
    private static final long READY_WAIT_MS = 10000L;
    /**
     * Length of the opening tap guard. Window.guarded() compares against it, and showGuarded uses
     * it as the delay before outside taps are allowed and the buttons are refreshed.
     */
    private static final long TAP_GUARD_MS = 700L;

    private static final ArrayList<Runnable> waiting = new ArrayList<>();

    private GramWalletWidget() {
    }

    private static void addBotHeader(
        Context context,
        LinearLayout parent,
        TLRPC.User bot,
        CharSequence title,
        Theme.ResourcesProvider resourcesProvider
    ) {
        BackupImageView avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(38));
        AvatarDrawable avatarDrawable = new AvatarDrawable();
        avatarDrawable.setInfo(bot);
        avatarView.setForUserOrChat(bot, avatarDrawable);
        parent.addView(avatarView, LayoutHelper.createLinear(76, 76, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));

        TextView titleView = GramWalletTonConnect.requestText(context, title, 20, resourcesProvider);
        titleView.setTypeface(AndroidUtilities.bold());
        parent.addView(titleView, LayoutHelper.createLinear(-1, -2, 24, 12, 24, 0));

        String username = UserObject.getPublicUsername(bot);
        if (!TextUtils.isEmpty(username)) {
            View usernameView = GramWalletTonConnect.domainView(context, "@" + username, resourcesProvider);
            parent.addView(usernameView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_HORIZONTAL, 36, 6, 36, 12));
        } else {
            parent.addView(new View(context), LayoutHelper.createLinear(-1, 12));
        }
    }

    /**
     * Chooses the message hash reported to the bot. If WalletMessageHash can normalize the
     * request's data_normal, the normalized hex is turned into bytes and Base64-encoded without
     * line wraps; for example "0a0b" becomes bytes 0x0a 0x0b and then "Cgs=". Otherwise the
     * server-supplied hash is returned unchanged.
     */
    private static String botMessageHash(TL_wallet.sendTransfer transfer, String server) {
        String normalized = WalletMessageHash.normalized(transfer.data_normal);
        return normalized == null ? server : Base64.encodeToString(Utilities.hexToBytes(normalized), Base64.NO_WRAP);
    }

    /**
     * Returns a ScrollView whose height never exceeds maxHeightDp. With a parent offering 1000px
     * and maxHeightDp 240 at density 2, the child is measured AT_MOST min(1000, 480) = 480px, so
     * shorter content stays short and longer content scrolls.
     */
    private static ScrollView limited(Context context, int maxHeightDp) {
        return new ScrollView(context) {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    Math.min(MeasureSpec.getSize(heightMeasureSpec), AndroidUtilities.dp(maxHeightDp)),
                    MeasureSpec.AT_MOST));
            }
        };
    }

    /**
     * Wraps a delegate so that only the first call of any of its four methods is forwarded. Later
     * calls, even to a different method, are dropped. The shared one-element array lets all four
     * anonymous methods see and set the same flag.
     */
    private static Delegate once(Delegate delegate) {
        final boolean[] finished = new boolean[] {false};
        return new Delegate() {
            @Override
            public void sendOutcome(TLRPC.WidgetQueryType outcome) {
                if (finished[0]) {
                    return;
                }
                finished[0] = true;
                delegate.sendOutcome(outcome);
            }

            @Override
            public void rejected() {
                if (finished[0]) {
                    return;
                }
                finished[0] = true;
                delegate.rejected();
            }

            @Override
            public void badRequest() {
                if (finished[0]) {
                    return;
                }
                finished[0] = true;
                delegate.badRequest();
            }

            @Override
            public void failed() {
                if (finished[0]) {
                    return;
                }
                finished[0] = true;
                delegate.failed();
            }
        };
    }

    /**
     * Entry point. If the wallet is already ready the sheet is shown at once; otherwise
     * showWhenReady is registered with whenReady, and a UI-thread timeout after READY_WAIT_MS
     * reports badRequest. The delegate is wrapped by once, so the caller gets at most one outcome
     * across all paths.
     */
    public static void open(
        Context context,
        int currentAccount,
        TLRPC.User bot,
        JSONObject call,
        Theme.ResourcesProvider resourcesProvider,
        Delegate delegate
    ) {
        Delegate callback = once(delegate);
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        // Shared by the ready callback and the timeout. Whichever runs first sets it, and the
        // other then does nothing, so a wallet that becomes ready after the timeout never opens a
        // sheet.
        boolean[] shown = new boolean[] {false};
        Runnable showWhenReady = () -> {
            if (shown[0]) {
                return;
            }
            shown[0] = true;
            show(context, currentAccount, bot, call, resourcesProvider, callback);
        };
        if (wallet.isReady()) {
            showWhenReady.run();
            return;
        }
        waiting.add(showWhenReady);
        wallet.whenReady(showWhenReady);
        AndroidUtilities.runOnUIThread(() -> {
            waiting.remove(showWhenReady);
            if (!shown[0]) {
                shown[0] = true;
                BulletinFactory.showError(LocaleController.getString(R.string.WalletWidgetNoWallet));
                callback.badRequest();
            }
        }, READY_WAIT_MS);
    }

    /**
     * True only when both the address and the public key still match the snapshot taken when the
     * sheet opened. The signing flows call it after the secret-phrase prompt, so a wallet that
     * changed in the meantime is refused instead of being used with the old request.
     */
    private static boolean sameWallet(GramWallet wallet, String address, byte[] publicKey) {
        return Objects.equals(address, wallet.getAddress()) && Arrays.equals(publicKey, wallet.getPublicKey());
    }

    /**
     * Submits a prepared transfer and settles the window from the reply. A null request means
     * preparation failed; the prepare error, or a generic simulation-failed text, is shown and
     * badRequest reported.
     */
    private static void send(
        int currentAccount,
        GramWallet wallet,
        BottomSheet sheet,
        Window window,
        TL_wallet.sendTransfer request,
        String error,
        String address,
        byte[] publicKey,
        byte[] stateInit,
        Theme.ResourcesProvider resourcesProvider
    ) {
        // A window that closed while idle sends nothing. One that is still busy, meaning the user
        // confirmed and preparation was under way, goes on with the send.
        if (window.closed && !window.busy) {
            return;
        }
        if (request == null) {
            BulletinFactory.showError(error == null ? LocaleController.getString(R.string.WalletTransactionSimulationFailed) : error);
            window.finish(Delegate::badRequest);
            return;
        }
        // The reply is delivered on the UI thread, so Window state and bulletins can be touched
        // directly in this callback.
        ConnectionsManager.getInstance(currentAccount).sendRequestTyped(request, AndroidUtilities::runOnUIThread, (updates, rpcError) -> {
            TL_update.TL_updateSentWalletTransaction sentTransaction = null;
            // Looks for the sent-transaction update both in the single update field and in the
            // updates list. If more than one matches, the last one in the list wins. The whole
            // reply is still forwarded to MessagesController on the stage queue.
            if (updates != null) {
                if (updates.update instanceof TL_update.TL_updateSentWalletTransaction) {
                    sentTransaction = (TL_update.TL_updateSentWalletTransaction) updates.update;
                }
                for (TLRPC.Update walletUpdate : updates.updates) {
                    if (walletUpdate instanceof TL_update.TL_updateSentWalletTransaction) {
                        sentTransaction = (TL_update.TL_updateSentWalletTransaction) walletUpdate;
                    }
                }
                Utilities.stageQueue.postRunnable(() -> MessagesController.getInstance(currentAccount).processUpdates(updates, false));
            }
            // A key mismatch invalidates the cached wallet state but is still reported below as a
            // normal error, unless a sent-transaction update arrived anyway.
            if (rpcError != null && "WALLET_KEY_MISMATCH".equals(rpcError.text)) {
                wallet.invalidateState();
            }
            // Success needs a sent-transaction update with a non-empty msg_hash. The outcome
            // carries the user wallet, including the state init when it could be derived, and the
            // hash chosen by botMessageHash.
            if (sentTransaction != null && !TextUtils.isEmpty(sentTransaction.msg_hash)) {
                TLRPC.TL_widgetQueryTypeSentTransaction result = new TLRPC.TL_widgetQueryTypeSentTransaction();
                result.wallet = userWallet(wallet, address, publicKey, stateInit);
                result.msg_hash = botMessageHash(request, sentTransaction.msg_hash);
                window.finish(delegate -> delegate.sendOutcome(result));
                return;
            }
            BulletinFactory.showError(GramWalletTonConnect.rpc("widget sendTransfer", rpcError));
            // A 400 error maps to badRequest. Any other error, or a reply with neither an error
            // nor a usable update, maps to failed.
            window.finish(rpcError != null && rpcError.code == 400 ? Delegate::badRequest : Delegate::failed);
        });
    }

    /**
     * Runs once the wallet is ready. It re-reads the address and public key and needs an engine.
     * The "method" field chooses between the signData and transaction paths, and any validation or
     * parsing exception becomes badRequest. The public key is cloned, so later sameWallet checks
     * compare against a copy taken at this moment.
     */
    private static void show(
        Context context,
        int currentAccount,
        TLRPC.User bot,
        JSONObject call,
        Theme.ResourcesProvider resourcesProvider,
        Delegate delegate
    ) {
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        String address = wallet.getAddress();
        byte[] publicKey = wallet.getPublicKey();
        if (address == null || publicKey == null || wallet.tonConnectEngine() == null) {
            BulletinFactory.showError(LocaleController.getString(R.string.WalletWidgetNoWallet));
            delegate.badRequest();
            return;
        }
        // The server-synchronized time is passed to transaction validation, which checks the
        // request against this clock rather than the device clock.
        int now = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        try {
            if ("signData".equals(call.optString("method"))) {
                JSONObject payload = call.getJSONObject("payload");
                GramWalletTonConnect.validateSignData(payload, address);
                showSignData(context, currentAccount, bot, payload, address, publicKey.clone(), resourcesProvider, delegate);
            } else {
                JSONObject transaction = call.getJSONObject("transaction");
                GramWalletTonConnect.validateTransaction(transaction, address, now);
                showTransaction(context, currentAccount, bot, new GramWalletTonConnect.Transaction(transaction), address, publicKey.clone(), resourcesProvider, delegate);
            }
        } catch (Exception e) {
            BulletinFactory.showError(GramWalletTonConnect.exception("widget call", e));
            delegate.badRequest();
        }
    }

    // Shows the sheet with outside taps ignored for the first TAP_GUARD_MS and dismissal blocked
    // while busy; any dismiss closes the window.
    private static void showGuarded(BottomSheet sheet, Window window) {
        // Outside taps start disabled and are re-enabled by the delayed task below only if the
        // window has not closed by then.
        sheet.setCanDismissWithTouchOutside(false);
        sheet.setDelegate(new BottomSheet.BottomSheetDelegate() {
            @Override
            public boolean canDismiss() {
                // While busy, any dismiss attempt is refused, so the user cannot leave in the
                // middle of signing or sending.
                return !window.busy;
            }
        });
        // Every dismissal, whether from the user or from Window.finish, goes through Window.close,
        // which runs onClose and reports rejected if nothing was settled.
        sheet.setOnDismissListener(dialog -> window.close());
        sheet.show();
        // This delayed task is also what re-enables the buttons. The first refresh runs while
        // guarded() is still true and disables them.
        AndroidUtilities.runOnUIThread(() -> {
            if (!window.closed) {
                sheet.setCanDismissWithTouchOutside(true);
                if (window.onGuardPassed != null) {
                    window.onGuardPassed.run();
                }
            }
        }, TAP_GUARD_MS);
    }

    /**
     * Builds the sign-data sheet. A "text" payload is shown as monospace text under a blue label
     * with review advice in the footer. Any other type shows a red label and a binary-data warning
     * instead of the content.
     */
    private static void showSignData(
        Context context,
        int currentAccount,
        TLRPC.User bot,
        JSONObject payload,
        String address,
        byte[] publicKey,
        Theme.ResourcesProvider resourcesProvider,
        Delegate delegate
    ) {
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        boolean text = "text".equals(payload.optString("type"));
        NavBottomSheet sheet = new NavBottomSheet(context, resourcesProvider).setBackgroundOverride(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider));
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        addBotHeader(context, header, bot, LocaleController.formatSpannable(R.string.WalletAppRequestsSignature, UserObject.getUserName(bot)), resourcesProvider);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(16), AndroidUtilities.dp(20), AndroidUtilities.dp(16));
        Drawable cardBackground = Theme.createRoundRectDrawable(AndroidUtilities.dp(16), Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider));
        ThemeBind.fillBackground(card, cardBackground, ThemeBind.of(Theme.key_windowBackgroundWhite), resourcesProvider);

        TextView label = GramWalletTonConnect.requestText(context, LocaleController.getString(text ? R.string.WalletSigningData : R.string.WalletBinaryData), 14, resourcesProvider);
        label.setGravity(Gravity.LEFT);
        label.setTypeface(AndroidUtilities.bold());
        ThemeBind.textColor(label, text ? Theme.key_windowBackgroundWhiteBlueHeader : Theme.key_text_RedBold, resourcesProvider);
        card.addView(label, LayoutHelper.createLinear(-1, -2, 0, 0, 0, text ? 12 : 4));
        TextView preview = GramWalletTonConnect.requestText(context, text ? payload.optString("text") : LocaleController.getString(R.string.WalletBinaryDataWarning), text ? 14 : 16, resourcesProvider);
        preview.setGravity(Gravity.LEFT);
        if (text) {
            preview.setTypeface(Typeface.MONOSPACE);
        }
        card.addView(preview, LayoutHelper.createLinear(-1, -2));
        // Caps the card at 320dp, so a long text payload scrolls inside the sheet while the footer
        // buttons stay fixed.
        ScrollView scroll = limited(context, 320);
        scroll.addView(card);
        header.addView(scroll, LayoutHelper.createLinear(-1, -2, 12, 4, 12, 0));
        NavBottomSheet.Page page = new NavBottomSheet.Page(context);
        page.getContent().addView(header, LayoutHelper.createFrame(-1, -2));
        sheet.addPage(page);

        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        if (text) {
            TextView readBefore = GramWalletTonConnect.requestText(context, LocaleController.getString(R.string.WalletReviewSigningData), 14, resourcesProvider);
            readBefore.setGravity(Gravity.LEFT);
            ThemeBind.textColor(readBefore, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
            footer.addView(readBefore, LayoutHelper.createLinear(-1, -2, 36, 12, 36, 0));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        ButtonWithCounterView cancel = new ButtonWithCounterView(context, resourcesProvider).setRound().setNeutral();
        cancel.setText(LocaleController.getString(R.string.Cancel));
        ButtonWithCounterView sign = new ButtonWithCounterView(context, resourcesProvider).setRound();
        sign.setText(LocaleController.getString(R.string.WalletSign));
        buttons.addView(cancel, LayoutHelper.createLinear(0, 44, 1f, 0, 0, 6, 0));
        buttons.addView(sign, LayoutHelper.createLinear(0, 44, 1f, 6, 0, 0, 0));
        footer.addView(buttons);
        sheet.setFixedFooter(footer);

        Window window = new Window(sheet, delegate);
        // Both buttons are disabled during the tap guard and while a signature is being produced.
        // It runs again when the guard lifts and after each busy change.
        Runnable refresh = () -> {
            boolean guarded = window.guarded();
            sign.setEnabled(!guarded && !window.busy);
            cancel.setEnabled(!guarded && !window.busy);
        };
        window.onGuardPassed = refresh;

        cancel.setOnClickListener(view -> {
            if (!window.guarded() && !window.busy) {
                window.finish(Delegate::rejected);
            }
        });
        sign.setOnClickListener(view -> {
            if (window.guarded() || window.busy) {
                return;
            }
            // busy is set before the phrase prompt, which blocks a second tap, blocks sheet
            // dismissal through canDismiss, and makes the buttons show as disabled.
            window.busy = true;
            sign.setLoading(true);
            refresh.run();
            // If the phrase cannot be obtained, the window returns to idle, and a bulletin appears
            // only when an error value was supplied. Nothing is settled, so the user can tap Sign
            // again or cancel.
            wallet.getSecretPhrase(true, false, (phrase, phraseError) -> {
                if (window.closed) {
                    return;
                }
                if (phrase == null || phraseError != null) {
                    window.busy = false;
                    sign.setLoading(false);
                    if (phraseError != null) {
                        BulletinFactory.showError(phraseError, sheet.topBulletinContainer, resourcesProvider);
                    }
                    refresh.run();
                    return;
                }
                if (!sameWallet(wallet, address, publicKey)) {
                    BulletinFactory.showError(LocaleController.getString(R.string.WalletWidgetNoWallet));
                    window.finish(Delegate::badRequest);
                    return;
                }
                // The signing work gets its own copy of the phrase, and the finally block below
                // closes that copy whether signing succeeds or throws. The sign time is read on
                // the UI thread before the work is posted.
                GramWallet.SecretPhrase phraseCopy = phrase.copy();
                int signTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
                String tonConnectUserId = "bot" + bot.id;
                Utilities.globalQueue.postRunnable(() -> {
                    JSONObject result = null;
                    byte[] stateInit = null;
                    String signError = null;
                    try {
                        // Each signature uses a fresh random session from signingSession(). The
                        // user id passed along is "bot" followed by the bot's numeric id, for
                        // example "bot123".
                        result = WalletEngine2.signData(phraseCopy, signingSession(), address, publicKey, payload, tonConnectUserId, signTime);
                        // stateInit swallows its own failures and returns null, so a signature can
                        // still succeed without a state init; userWallet then leaves out the
                        // public key and state init.
                        stateInit = stateInit(phraseCopy, address, publicKey);
                    } catch (Exception e) {
                        signError = GramWalletTonConnect.exception("widget sign data", e);
                    } finally {
                        phraseCopy.close();
                    }
                    // Copies into effectively final locals so the UI-thread lambda can capture the
                    // results of the try block.
                    JSONObject signature = result;
                    byte[] stateInitCopy = stateInit;
                    String signErrorCopy = signError;
                    AndroidUtilities.runOnUIThread(() -> {
                        // A null signature means signData threw; signErrorCopy holds the formatted
                        // exception text.
                        if (signature == null) {
                            BulletinFactory.showError(signErrorCopy);
                            window.finish(Delegate::badRequest);
                            return;
                        }
                        TLRPC.TL_widgetQueryTypeSignData result1 = new TLRPC.TL_widgetQueryTypeSignData();
                        result1.wallet = userWallet(wallet, address, publicKey, stateInitCopy);
                        result1.sign_data = new TLRPC.TL_dataJSON();
                        result1.sign_data.data = signature.toString();
                        // The signature JSON is sent as TL_dataJSON text together with the wallet
                        // description. finish settles the window and dismisses the sheet.
                        window.finish(outcomeDelegate -> outcomeDelegate.sendOutcome(result1));
                    });
                });
            });
        });
        showGuarded(sheet, window);
        refresh.run();
    }

    /**
     * Builds the transfer sheet. The card shows the first message's address and the request total.
     * The scrollable list has one row per message, labelled as a contract call when it has a
     * payload but no comment and as a transfer otherwise, with its amount shown negated as an
     * outgoing price.
     */
    private static void showTransaction(
        Context context,
        int currentAccount,
        TLRPC.User bot,
        GramWalletTonConnect.Transaction transaction,
        String address,
        byte[] publicKey,
        Theme.ResourcesProvider resourcesProvider,
        Delegate delegate
    ) {
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        NavBottomSheet sheet = new NavBottomSheet(context, resourcesProvider).setBackgroundOverride(Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addBotHeader(context, content, bot, LocaleController.formatSpannable(R.string.WalletAppRequestsTransfer, UserObject.getUserName(bot)), resourcesProvider);

        WalletCardComponent card = new WalletCardComponent(context, false, R.drawable.wallet_card_info, 24);
        card.getCardHolderView().setMaxLines(2);
        card.getCardHolderView().setSingleLine(false);
        card.setCardHolder(WalletImportFragment.formatAddressTwoLines(transaction.messages.get(0).address));
        card.getBalanceView().setText(GramWalletTonConnect.formatCardDebit(transaction.total));
        card.getUsdBalanceView().setText(wallet.formatCurrency(transaction.total));
        content.addView(card, LayoutHelper.createLinear(-1, -2));

        ViewGroup actions = GramWalletTonConnect.transactionBlock(context, LocaleController.getString(R.string.WalletActions), resourcesProvider);
        for (GramWalletTonConnect.Transaction.Message message : transaction.messages) {
            actions.addView(GramWalletTonConnect.block(context, IconBackgroundColors.BLUE, R.drawable.mini_gram_24, LocaleController.getString(message.payload != null && message.comment == null ? R.string.WalletContractCall : R.string.WalletTransfer), LocaleController.formatSpannable(R.string.WalletTransferTo, GramWalletTonConnect.shortAddress(message.address)), GramWalletTonConnect.actionPrice(-message.amount), message.comment, resourcesProvider), LayoutHelper.createLinear(-1, -2));
        }
        // The action list is capped at 240dp, so a request with many messages scrolls instead of
        // pushing the footer off screen.
        ScrollView scroll = limited(context, 240);
        scroll.addView(actions);
        content.addView(scroll, LayoutHelper.createLinear(-1, -2, 12, 6, 12, 0));
        NavBottomSheet.Page page = new NavBottomSheet.Page(context);
        page.getContent().addView(content, LayoutHelper.createFrame(-1, -2));
        sheet.addPage(page);

        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        TextView status = GramWalletTonConnect.requestText(context, null, 14, resourcesProvider);
        ThemeBind.textColor(status, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
        footer.addView(status, LayoutHelper.createLinear(-1, -2, 20, 16, 20, 16));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(16));
        ButtonWithCounterView decline = new ButtonWithCounterView(context, resourcesProvider).setRound().setNeutral();
        decline.setText(LocaleController.getString(R.string.WalletDecline));
        buttons.addView(decline, LayoutHelper.createLinear(0, 44, 1f, 0, 0, 6, 0));
        ButtonWithCounterView confirm = new ButtonWithCounterView(context, resourcesProvider).setRound();
        confirm.setText(LocaleController.getString(R.string.WalletConfirm));
        buttons.addView(confirm, LayoutHelper.createLinear(0, 44, 1f, 6, 0, 0, 0));
        footer.addView(buttons);
        sheet.setFixedFooter(footer);

        Window window = new Window(sheet, delegate);
        // 0 = loading, 1 = ready to confirm, 2 = not enough balance, 3 = simulation failed
        int[] stage = new int[] {0};
        Runnable refresh = () -> {
            boolean guarded = window.guarded();
            // Stage 2 turns Confirm into a top-up button. Confirm is enabled only in stage 1 or 2;
            // Decline only depends on the guard and busy.
            confirm.setText(LocaleController.getString(stage[0] == 2 ? R.string.WalletTopUp : R.string.WalletConfirm));
            confirm.setEnabled(!guarded && !window.busy && (stage[0] == 1 || stage[0] == 2));
            decline.setEnabled(!guarded && !window.busy);
        };
        Runnable[] preview = new Runnable[1];
        // Kept in an array so that balanceObserver, created below, can re-run it. Each run resets
        // to stage 0 with a loading placeholder, asks the engine to simulate the transaction, and
        // then moves to stage 1, 2 or 3.
        preview[0] = () -> {
            // Skipped once the window is closed or a send has started, so a late preview cannot
            // overwrite the status of a transfer in progress.
            if (window.closed || window.busy) {
                return;
            }
            stage[0] = 0;
            SpannableStringBuilder loading = new SpannableStringBuilder(" ");
            loading.setSpan(new LoadingSpan(status, AndroidUtilities.dp(80)), 0, loading.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            status.setText(LocaleController.formatSpannable(R.string.WalletFeeAmount, loading));
            refresh.run();
            WalletEngine2 engine = wallet.tonConnectEngine();
            if (engine == null) {
                stage[0] = 3;
                status.setText(LocaleController.getString(R.string.WalletTransactionSimulationFailed));
                refresh.run();
                return;
            }
            engine.previewTonConnect(transaction, (result, previewError) -> {
                if (window.closed || window.busy) {
                    return;
                }
                // A missing result, a failed trace or an incomplete trace is treated as a failure.
                // It becomes "not enough balance" when the balance is below the total; for example
                // a balance of 5 against a total of 7 gives stage 2. Otherwise it becomes a
                // generic simulation failure, and only that case logs the preview error.
                if (result == null || !result.traceSucceeded || result.traceIncomplete) {
                    if (wallet.getBalance() < transaction.total) {
                        stage[0] = 2;
                        status.setText(LocaleController.getString(R.string.WalletNotEnoughGram));
                    } else {
                        stage[0] = 3;
                        status.setText(LocaleController.getString(R.string.WalletTransactionSimulationFailed));
                        if (previewError != null) {
                            GramWalletTonConnect.log("widget preview", previewError);
                        }
                    }
                } else {
                    stage[0] = 1;
                    // On success the fee is shown in gram and, when wallet.formatCurrency returns
                    // non-empty text, in fiat as well.
                    CharSequence fee = GramWallet.formatGramCapital(result.fee, true);
                    CharSequence fiatFee = wallet.formatCurrency(result.fee, true);
                    status.setText(TextUtils.isEmpty(fiatFee) ? LocaleController.formatSpannable(R.string.WalletFeeAmount, fee) :
                        LocaleController.formatSpannable(R.string.WalletFeeAmountWithCurrency, fee, fiatFee));
                }
                refresh.run();
            });
        };
        // When the balance rises to cover the total while the sheet is waiting for a top-up, the
        // preview is re-run, so Confirm can become available without reopening the sheet. The
        // observer acts only in stage 2.
        NotificationCenter.NotificationCenterDelegate balanceObserver = (id, account, args) -> {
            if (stage[0] == 2 && wallet.getBalance() >= transaction.total) {
                preview[0].run();
            }
        };
        NotificationCenter.getInstance(currentAccount).addObserver(balanceObserver, NotificationCenter.walletUpdate);
        // The walletUpdate observer lives exactly as long as the window. Window.close removes it
        // through onClose.
        window.onClose = () -> NotificationCenter.getInstance(currentAccount).removeObserver(balanceObserver, NotificationCenter.walletUpdate);
        window.onGuardPassed = refresh;

        decline.setOnClickListener(view -> {
            if (!window.guarded() && !window.busy) {
                window.finish(Delegate::rejected);
            }
        });
        confirm.setOnClickListener(view -> {
            if (window.guarded() || window.busy) {
                return;
            }
            if (stage[0] == 2) {
                // Opens the on-ramp for the shortfall, total minus current balance; for example 7
                // − 5 = 2. The window stays open and does not settle.
                WalletActivity.openOnramp(currentAccount, transaction.total - wallet.getBalance(), fragment -> {});
                return;
            }
            if (stage[0] != 1) {
                return;
            }
            int now = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
            // A validUntil of 0 means no expiry. Otherwise a request that has expired by confirm
            // time, on server time, is settled as badRequest without asking for the phrase.
            if (transaction.validUntil != 0 && transaction.validUntil <= now) {
                BulletinFactory.showError(LocaleController.getString(R.string.WalletWidgetRequestExpired));
                window.finish(Delegate::badRequest);
                return;
            }
            window.busy = true;
            confirm.setLoading(true);
            refresh.run();
            // Shared by the recoverable failures. It returns the window to idle, shows the message
            // inside the sheet when there is one, and re-enables the buttons, so the user can try
            // again without the bot getting an outcome.
            Utilities.Callback<String> fail = message -> {
                window.busy = false;
                confirm.setLoading(false);
                if (message != null) {
                    BulletinFactory.showError(message, sheet.topBulletinContainer, resourcesProvider);
                }
                refresh.run();
            };
            wallet.getSecretPhrase(true, false, (phrase, phraseError) -> {
                if (window.closed) {
                    return;
                }
                if (phrase == null || phraseError != null) {
                    fail.run(phraseError);
                    return;
                }
                if (!sameWallet(wallet, address, publicKey)) {
                    BulletinFactory.showError(LocaleController.getString(R.string.WalletWidgetNoWallet));
                    window.finish(Delegate::badRequest);
                    return;
                }
                // The engine is fetched again after the prompt, because the one used for the
                // preview may no longer be available.
                WalletEngine2 engine = wallet.tonConnectEngine();
                if (engine == null) {
                    fail.run(LocaleController.getString(R.string.WalletWidgetNoWallet));
                    return;
                }
                GramWallet.SecretPhrase phraseCopy = phrase.copy();
                Utilities.globalQueue.postRunnable(() -> {
                    // The state init is derived on the global queue because it needs a crypto call
                    // with the phrase. The same phrase copy is then handed to
                    // prepareTonConnectTransfer on the UI thread and closed in the finally block.
                    byte[] stateInit = stateInit(phraseCopy, address, publicKey);
                    AndroidUtilities.runOnUIThread(() -> {
                        try {
                            if (window.closed) {
                                return;
                            }
                            // The request label joins "widget:", the bot id and a random long. Its
                            // result or error goes straight to send, which settles the window.
                            engine.prepareTonConnectTransfer(phraseCopy, transaction, "widget:" + bot.id + ":" + Utilities.random.nextLong(), (result, prepareError) ->
                                send(currentAccount, wallet, sheet, window, result, prepareError, address, publicKey, stateInit, resourcesProvider));
                        } finally {
                            phraseCopy.close();
                        }
                    });
                });
            });
        });
        showGuarded(sheet, window);
        // Starts the first simulation immediately, so the fee is usually known by the time the tap
        // guard lifts.
        preview[0].run();
    }

    /**
     * A throwaway session with a random 32-byte client id, as lowercase hex, and a random 32-byte
     * nonce. Every call produces new values, so no two signatures share a session.
     */
    private static TL_wallet.tonConnectSession signingSession() {
        TL_wallet.tonConnectSession session = new TL_wallet.tonConnectSession();
        byte[] clientId = new byte[32];
        Utilities.random.nextBytes(clientId);
        session.dapp_client_id = Utilities.bytesToHex(clientId).toLowerCase(Locale.ROOT);
        session.nonce = new byte[32];
        Utilities.random.nextBytes(session.nonce);
        return session;
    }

    /**
     * Asks the crypto engine for the account description and Base64-decodes its walletStateInit
     * field. Any exception, including a missing JSON field, is logged and turned into null.
     */
    private static byte[] stateInit(GramWallet.SecretPhrase phrase, String address, byte[] publicKey) {
        try {
            JSONObject reply = WalletEngine2.tonConnectCrypto(phrase, signingSession(), address, publicKey,
                new JSONObject().put("account", true));
            return Base64.decode(reply.getJSONObject("account").getString("walletStateInit"), Base64.NO_WRAP);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /**
     * Describes the user's wallet with the snapshot address and the current balance. The public
     * key and state init are added only when both are present, so a reply never carries one
     * without the other.
     */
    private static TLRPC.TL_userWallet userWallet(GramWallet wallet, String address, byte[] publicKey, byte[] stateInit) {
        TLRPC.TL_userWallet value = new TLRPC.TL_userWallet();
        value.address = address;
        value.balance = wallet.getBalance();
        if (publicKey != null && stateInit != null) {
            value.public_key = publicKey;
            value.state_init = stateInit;
        }
        return value;
    }

    /**
     * The four possible results of a widget call. The user either produced an outcome, declined or
     * dismissed (rejected), sent a request that was invalid or could not be served (badRequest),
     * or hit some other send error (failed).
     */
    public interface Delegate {
        void sendOutcome(TLRPC.WidgetQueryType value);

        void rejected();

        void badRequest();

        void failed();
    }

    /** An open widget sheet bound to one delegate; {@link #settled} makes its outcome exactly-once,
     *  and a dismiss without an outcome reports {@code rejected}. */
    public static final class Window {

        final BottomSheet sheet;
        final Delegate delegate;
        /** Open instant for the tap guard, on the uptime clock. */
        final long opened = SystemClock.uptimeMillis();
        /**
         * True from a confirm or sign tap until finish or a recoverable failure. While set,
         * dismissal, button taps and preview updates are blocked.
         */
        boolean busy;
        /**
         * Set once by close. Late callbacks check it so they don't update a sheet that is already
         * gone.
         */
        boolean closed;
        /**
         * Guards delegate delivery, whichever of finish and close comes first.
         */
        boolean settled;
        /** Runs when the window closes. */
        Runnable onClose;
        /** Runs once when the opening tap guard lifts. */
        Runnable onGuardPassed;

        public Window(BottomSheet sheet, Delegate delegate) {
            this.sheet = sheet;
            this.delegate = delegate;
        }

        /**
         * Example: opened at 5000ms uptime, a tap at 5600ms is guarded (600 < 700) and a tap at
         * 5700ms is not.
         */
        public boolean guarded() {
            return SystemClock.uptimeMillis() - opened < TAP_GUARD_MS;
        }

        /**
         * Idempotent. The first call marks the window closed, runs onClose, and reports rejected
         * only if no outcome was delivered before.
         */
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            if (onClose != null) {
                onClose.run();
            }
            if (!settled) {
                settled = true;
                delegate.rejected();
            }
        }

        /**
         * Clears busy so the sheet's canDismiss allows the dismiss below. It then delivers the
         * outcome if none was delivered yet.
         */
        public void finish(Utilities.Callback<Delegate> outcome) {
            busy = false;
            if (!settled) {
                settled = true;
                outcome.run(delegate);
            }
            // close() re-enters through the dismiss listener and sees settled
            if (!closed) {
                sheet.dismiss();
            }
        }
    }
}

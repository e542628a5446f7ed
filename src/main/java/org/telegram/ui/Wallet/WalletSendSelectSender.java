/*
 * Lets the user pick who receives a gram transfer or a collectible. The text in the recipient
 * field is sorted into one of three cases: a valid address, a domain resolved through
 * GramWalletDns, or a name query matched against local user dialogs and global search. The shared
 * fields validAddress, recipientDomain, searchLoading and searchUsers are set by scheduleSearch
 * and read by fillItems, which rebuilds the list whenever the adapter updates. Callbacks compare a
 * captured searchId to drop stale results. Every way of choosing a recipient ends in
 * selectRecipient, which opens the amount screen, or, when a collectible is set, resolves,
 * emulates, confirms and sends the transfer itself.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Adapters.DialogsSearchAdapter;
import org.telegram.ui.Adapters.SearchAdapterHelper;
import org.telegram.ui.Cells.ProfileSearchCell;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.ChatAttachAlertAudioLayout;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.ScaleStateListAnimator;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.GradientClip;
import org.telegram.ui.QrShare.QrScanOverlay;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

public class WalletSendSelectSender extends UniversalFragment {

    /**
     * Matched in onRequestPermissionsResultFragment, so that granting the camera permission
     * reopens the scanner the user asked for.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 44;

    private EditTextBoldCursor recipientEdit;

    private ButtonWithCounterView continueButton;
    private FrameLayout buttonContainer;
    /**
     * Remembers the gray last applied to the bottom gradient, so onThemeColorsChanged rebuilds the
     * colors only when they change; it starts at 0, so the first theme callback reapplies them
     * unless the gray is exactly 0.
     */
    private int lastButtonContainerColor;
    /**
     * Non-null only while the QR scanner is open; openWalletQrScanner refuses to open a second
     * one, and the field is cleared by the overlay's close callback or by destroyScanOverlay.
     */
    @Nullable
    private QrScanOverlay scanOverlay;

    private FrameLayout recipientRow;
    private TextView pasteButton;
    private ClipboardManager clipboardManager;
    /**
     * Holds the target state of the paste button's last animation rather than its current alpha;
     * updateRecipientButtons reads it to size the text field's right margin.
     */
    private boolean pasteButtonVisible = true;
    private ImageView scanButton;
    private boolean scanButtonVisible = true;
    private FrameLayout addressResult;
    private ImageView addressResultAvatar;
    private Drawable addressResultCircle;
    private TextView addressResultTitle, addressResultSubtitle;
    /**
     * Null means a plain gram send; when set, selectRecipient runs the whole transfer flow on this
     * screen instead of opening the amount screen.
     */
    private TL_wallet.nftItem collectible;
    /**
     * The wallet address captured in setCollectible; the collectible flow compares it with the
     * current wallet address at every asynchronous step and aborts if the active wallet has
     * changed.
     */
    private String sourceAddress;

    /**
     * Non-null only when the trimmed query is itself a valid address or a domain resolved to one;
     * it enables Continue and replaces the user list with a single address row.
     */
    private String validAddress;
    /**
     * The normalized domain when the query is not an address, otherwise null; while set, the name
     * search is skipped.
     */
    private String recipientDomain;
    /**
     * Zero means no DNS request is pending; otherwise it holds the id to cancel on the next
     * keystroke or on destroy.
     */
    private int dnsRequestId;
    private final String initialRecipient;
    private boolean destroyed;

    private final ArrayList<TLRPC.User> recentUsers = new ArrayList<>();
    private final ArrayList<TLRPC.User> searchUsers = new ArrayList<>();
    private SearchAdapterHelper searchAdapterHelper;
    private Runnable searchRunnable;
    /**
     * Incremented on every text change; asynchronous search and DNS callbacks capture the value
     * and return early if it has moved on, so a slow reply for "al" cannot overwrite results for
     * "ali".
     */
    private int searchId;
    /**
     * True from the first keystroke of a name or domain query until its server search or DNS
     * callback finishes; fillItems shows flicker placeholders meanwhile.
     */
    private boolean searchLoading;
    /**
     * Cancel handle returned by emulateSendNFT, run in onFragmentDestroy if an emulation is still
     * pending.
     */
    private Runnable cancelEmulation;
    /**
     * Keeps a second tap from starting a parallel collectible transfer; every failure path resets
     * it, as does dismissing the transaction sheet.
     */
    private boolean selectingRecipient;

    /**
     * The empty-query list is built from MediaDataController hints, so a hints reload must trigger
     * a list rebuild.
     */
    private final NotificationCenter.NotificationCenterDelegate hintsObserver = (id, account, args) -> {
        if (destroyed || listView == null) return;
        listView.adapter.update(true);
    };

    public WalletSendSelectSender() {
        this(null);
    }

    /**
     * The initial recipient is placed into the text field in createView, which runs the text
     * watcher and so classifies and searches it like typed input.
     */
    public WalletSendSelectSender(String initialRecipient) {
        this.initialRecipient = initialRecipient;
    }

    /**
     * Shows or hides the paste or scan button with a fade and scale to 0.5 over 320 ms. It cancels
     * any running animation first; a cancelled ViewPropertyAnimator skips its end action, so an
     * earlier hide cannot set GONE after a newer show. setEnabled applies at once, so a button
     * that is fading out cannot be tapped.
     */
    private void animateRecipientButton(View button, boolean visible, boolean animated) {
        button.animate().cancel();
        button.setEnabled(visible);

        final float alpha = visible ? 1f : 0f;
        final float scale = visible ? 1f : .5f;
        if (!animated) {
            button.setAlpha(alpha);
            button.setScaleX(scale);
            button.setScaleY(scale);
            button.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }

        // The view must be visible for the fade to play; when hiding, the end action switches it
        // to GONE once the animation finishes.
        button.setVisibility(View.VISIBLE);
        button.animate()
            .alpha(alpha)
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(320)
            .setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT)
            .withEndAction(() -> button.setVisibility(visible ? View.VISIBLE : View.GONE))
            .start();
    }

    /**
     * Built lazily the first time fillItems has a valid address, then reused and only retitled. In
     * RTL the margins are mirrored so the avatar stays 11dp from the start edge and the texts
     * start 72dp in.
     */
    private FrameLayout createAddressResult() {
        final FrameLayout resultLayout = new FrameLayout(getContext());
        resultLayout.setBackground(Theme.createSelectorDrawable(getThemedColor(Theme.key_listSelector), 2));

        final boolean isRTL = LocaleController.isRTL;
        final int gravity = isRTL ? Gravity.RIGHT : Gravity.LEFT;

        addressResultAvatar = new ImageView(getContext());
        addressResultAvatar.setImageDrawable(new CombinedDrawable(
            addressResultCircle = Theme.createCircleDrawable(dp(46f), getThemedColor(Theme.key_featuredStickers_addButton)),
            getContext().getResources().getDrawable(R.drawable.menu_gram_24).mutate()
        ));
        resultLayout.addView(addressResultAvatar, LayoutHelper.createFrame(46, 46, gravity | Gravity.CENTER_VERTICAL, isRTL ? 0 : 11, 0, isRTL ? 11 : 0, 0));

        addressResultTitle = new TextView(getContext());
        addressResultTitle.setText(LocaleController.getString(R.string.WalletGramWalletAddress));
        addressResultTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        ThemeBind.textColor(addressResultTitle, Theme.key_windowBackgroundWhiteBlackText, getResourceProvider());
        addressResultTitle.setTypeface(AndroidUtilities.bold());
        addressResultTitle.setSingleLine();
        addressResultTitle.setGravity(gravity);
        resultLayout.addView(addressResultTitle, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 24, Gravity.TOP, isRTL ? 16 : 72, 8, isRTL ? 72 : 16, 0));

        addressResultSubtitle = new TextView(getContext());
        addressResultSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ThemeBind.textColor(addressResultSubtitle, Theme.key_windowBackgroundWhiteGrayText, getResourceProvider());
        addressResultSubtitle.setSingleLine();
        // Middle ellipsizing keeps both the start and the end of a long address visible.
        addressResultSubtitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        addressResultSubtitle.setGravity(gravity);
        resultLayout.addView(addressResultSubtitle, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 22, Gravity.TOP, isRTL ? 16 : 72, 32, isRTL ? 72 : 16, 0));

        // Tapping the row sends to the address currently shown; the null check covers a tap
        // arriving after the query has changed.
        resultLayout.setOnClickListener(v -> {
            if (validAddress == null) return;
            AndroidUtilities.hideKeyboard(recipientEdit);
            selectRecipient(null, validAddress);
        });
        return resultLayout;
    }

    private FrameLayout createRecipientRow(Context context) {
        // Regaining window focus refreshes the paste button, because the clipboard may have
        // changed while another window had focus.
        final FrameLayout row = new FrameLayout(context) {
            @Override
            public void onWindowFocusChanged(boolean hasWindowFocus) {
                super.onWindowFocusChanged(hasWindowFocus);
                if (hasWindowFocus) refreshClipboard(true);
            }
        };
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        recipientEdit = new EditTextBoldCursor(context) {
            private final GradientClip gradientClip = new GradientClip();
            @Override
            public void onDraw(Canvas canvas) {
                // With no text the hint is drawn normally and not faded.
                if (length() == 0) {
                    super.onDraw(canvas);
                    return;
                }
                // fade out the text at both horizontal edges
                canvas.saveLayerAlpha(getScrollX(), 0, getScrollX() + getWidth(), getHeight(), 255, Canvas.ALL_SAVE_FLAG);
                super.onDraw(canvas);
                // Both strips are offset by scrollX because the canvas is in scrolled coordinates;
                // they cover the visible left and right 12dp, not the ends of the full text.
                AndroidUtilities.rectTmp.set(getScrollX(), 0, getScrollX() + dp(12), getHeight());
                gradientClip.draw(canvas, AndroidUtilities.rectTmp, 0, 1f);
                AndroidUtilities.rectTmp.set(getScrollX() + getWidth() - dp(12), 0, getScrollX() + getWidth(), getHeight());
                gradientClip.draw(canvas, AndroidUtilities.rectTmp, 2, 1f);
                canvas.restore();
            }
        };
        ThemeBind.textColor(recipientEdit, Theme.key_windowBackgroundWhiteBlackText, getResourceProvider());
        ThemeBind.hintTextColor(recipientEdit, ThemeBind.multAlpha(Theme.key_windowBackgroundWhiteHintText, .72f), getResourceProvider());
        recipientEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        recipientEdit.setHint(LocaleController.getString(R.string.WalletAddressOrName));
        recipientEdit.setSingleLine(true);
        recipientEdit.setBackground(null);
        recipientEdit.setPadding(dp(12), 0, dp(12), 0);
        recipientEdit.setClipToPadding(true);
        recipientEdit.setCursorWidth(1.5f);
        recipientEdit.setGravity(Gravity.CENTER_VERTICAL);
        recipientEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        recipientEdit.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_NEXT);
        // The 52dp right margin is only a starting value; updateRecipientButtons replaces it with
        // 128, 60 or 8dp depending on which buttons are visible.
        row.addView(recipientEdit, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.FILL, 8, 0, 52, 0));

        pasteButton = new TextView(context);
        pasteButton.setText(LocaleController.getString(R.string.WalletPaste));
        ThemeBind.textColor(pasteButton, Theme.key_windowBackgroundWhiteBlueText, getResourceProvider());
        pasteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        pasteButton.setTypeface(AndroidUtilities.bold());
        pasteButton.setGravity(Gravity.CENTER);
        final int pasteSelectorColor = Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhiteBlueText), .1f);
        ThemeBind.selectorBackground(
            pasteButton,
            Theme.createSimpleSelectorRoundRectDrawable(dp(16), pasteSelectorColor, Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhiteBlueText), .18f)),
            ThemeBind.multAlpha(Theme.key_windowBackgroundWhiteBlueText, .1f),
            ThemeBind.multAlpha(Theme.key_windowBackgroundWhiteBlueText, .18f),
            getResourceProvider()
        );
        pasteButton.setOnClickListener(v -> pasteRecipient());
        ScaleStateListAnimator.apply(pasteButton, .04f, 1.2f);
        // The paste button sits 62dp from the right edge, just left of the scan button, which is
        // 32dp wide and 20dp from the edge.
        row.addView(pasteButton, LayoutHelper.createFrame(58, 32, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 62, 0));

        recipientEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                searchUsers.clear();
                scheduleSearch(editable.toString().trim());
                updateRecipientButtons(true);
            }
        });

        scanButton = new ImageView(context);
        scanButton.setScaleType(ImageView.ScaleType.CENTER);
        scanButton.setImageResource(R.drawable.scan_qr);
        ThemeBind.colorFilter(scanButton, Theme.key_windowBackgroundWhiteBlueText, getResourceProvider(), PorterDuff.Mode.SRC_IN);
        ThemeBind.selectorBackground(
            scanButton,
            Theme.createSelectorDrawable(Theme.multAlpha(getThemedColor(Theme.key_windowBackgroundWhiteBlueText), .12f)),
            null,
            ThemeBind.multAlpha(Theme.key_windowBackgroundWhiteBlueText, .12f),
            getResourceProvider()
        );
        scanButton.setContentDescription(LocaleController.getString(R.string.WalletScanQRCode));
        scanButton.setOnClickListener(v -> openWalletQrScanner());
        row.addView(scanButton, LayoutHelper.createFrame(32, 40, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 20, 0));

        // Syncs the buttons without animation once the views exist, so the first frame already has
        // the right layout.
        refreshClipboard(false);

        return row;
    }

    /**
     * Called from onPause and onFragmentDestroy, so the camera overlay never outlives the visible
     * screen.
     */
    private void destroyScanOverlay() {
        if (scanOverlay != null) {
            scanOverlay.destroy();
            AndroidUtilities.removeFromParent(scanOverlay);
            scanOverlay = null;
        }
    }

    /**
     * A null user returns false, so callers can pass getUser results straight in; bots, the own
     * account, deleted accounts and service accounts are excluded.
     */
    private boolean isSelectableUser(TLRPC.User user) {
        return user != null && !user.bot && !user.self && !UserObject.isDeleted(user) && !UserObject.isService(user.id);
    }

    private boolean isValidAddress(String value) {
        return WalletEngine2.isValidAddress(value);
    }

    /**
     * The list is cleared at once and refilled in the callback; the destroyed check drops replies
     * that arrive after teardown.
     */
    private void loadRecentUsers() {
        recentUsers.clear();
        DialogsSearchAdapter.loadRecentSearch(currentAccount, 0, (dialogs, encryptedChats) -> {
            if (destroyed) return;
            recentUsers.clear();
            for (DialogsSearchAdapter.RecentSearchObject object : dialogs) {
                if (object.object instanceof TLRPC.User && isSelectableUser((TLRPC.User) object.object))
                    recentUsers.add((TLRPC.User) object.object);
            }
            if (listView != null) listView.adapter.update(true);
        });
    }

    private boolean matches(TLRPC.User user, String query) {
        final String name = UserObject.getUserName(user);
        if (name != null && name.toLowerCase(Locale.ROOT).contains(query)) return true;
        final String username = UserObject.getPublicUsername(user);
        return username != null && username.toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * Opens the camera scanner only after hiding the keyboard and having the camera permission;
     * without it, the request goes out and the permission result reopens this method.
     */
    private void openWalletQrScanner() {
        if (getParentActivity() == null || scanOverlay != null || scanButton == null) return;
        AndroidUtilities.hideKeyboard(recipientEdit);
        if (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            return;
        }
        scanOverlay = QrScanOverlay.open(
            this,
            scanButton,
            scannedText -> scannedRecipient(scannedText) != null,
            scannedText -> {
                final String recipient = scannedRecipient(scannedText);
                if (isFinished || recipientEdit == null || recipient == null) return;
                // An "@username" is looked up as a user and sent to directly; a failed lookup
                // shows the invalid QR bulletin.
                if (recipient.startsWith("@")) {
                    WalletActivity.resolveWalletQrUser(currentAccount, recipient.substring(1), user -> {
                        if (isFinished || recipientEdit == null) return;
                        if (user == null) {
                            showInvalidWalletQr();
                            return;
                        }
                        AndroidUtilities.hideKeyboard(recipientEdit);
                        selectRecipient(user, null);
                    });
                    return;
                }
                // Setting the text first runs scheduleSearch, which stores the scanned address in
                // validAddress, so selectRecipient finds it equal and passes no domain.
                recipientEdit.setText(recipient);
                recipientEdit.setSelection(recipientEdit.length());
                AndroidUtilities.hideKeyboard(recipientEdit);
                selectRecipient(null, recipient);
            },
            () -> scanOverlay = null
        );
    }

    /**
     * Each failure marks the clipboard empty and hides the paste button. On success the trimmed
     * text goes into the field, whose watcher hides the button, since the field is no longer
     * empty, and starts the search. coerceToText also turns non-text clip items into text.
     */
    private void pasteRecipient() {
        final android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            clipboardHasData = false;
            updateRecipientButtons(true);
            return;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() == 0) {
            clipboardHasData = false;
            updateRecipientButtons(true);
            return;
        }
        CharSequence text = clipData.getItemAt(0).coerceToText(getContext());
        if (TextUtils.isEmpty(text)) {
            clipboardHasData = false;
            updateRecipientButtons(true);
            return;
        }
        recipientEdit.setText(text.toString().trim());
        recipientEdit.setSelection(recipientEdit.length());
    }

    /**
     * Rebuilds the name results from two sources. Local user dialogs come first, with ids above 0
     * and filtered by matches; server global results follow and are not filtered again. The
     * HashSet keeps a user who is in both only at the local position. The method runs
     * synchronously on each keystroke and again whenever the search helper reports new data.
     */
    private void rebuildSearchUsers(String query) {
        searchUsers.clear();
        // An address or a domain never shows name matches, so the list is just refreshed empty.
        if (TextUtils.isEmpty(query) || validAddress != null || recipientDomain != null) {
            if (listView != null) listView.adapter.update(true);
            return;
        }
        final String normalized = query.toLowerCase(Locale.ROOT);
        final HashSet<Long> used = new HashSet<>();
        for (TLRPC.Dialog dialog : getMessagesController().dialogsUsersOnly) {
            if (dialog == null || dialog.id <= 0) continue;
            TLRPC.User user = getMessagesController().getUser(dialog.id);
            if (!isSelectableUser(user) || !matches(user, normalized) || !used.add(user.id)) continue;
            searchUsers.add(user);
        }
        for (TLObject object : searchAdapterHelper.getGlobalSearch()) {
            if (!(object instanceof TLRPC.User)) continue;
            TLRPC.User user = (TLRPC.User) object;
            if (!isSelectableUser(user) || !used.add(user.id)) continue;
            searchUsers.add(user);
        }
        if (listView != null) listView.adapter.update(true);
    }

    /**
     * Checks only whether a primary clip exists and never reads its contents; the guard skips
     * calls that come before the recipient row exists or after destroy.
     */
    private void refreshClipboard(boolean animated) {
        if (destroyed || recipientEdit == null || scanButton == null) return;
        clipboardHasData = clipboardManager != null && clipboardManager.hasPrimaryClip();
        updateRecipientButtons(animated);
    }

    // Returns either a valid address or "@username" taken from a scanned QR code, or null.
    @Nullable
    private static String scannedRecipient(String value) {
        // A "ton" URI must have the authority "transfer" and exactly one path segment, the
        // address, which must also pass validation.
        final Uri uri = WalletActivity.walletQrUri(value);
        if ("ton".equalsIgnoreCase(uri.getScheme())) {
            if (!"transfer".equalsIgnoreCase(uri.getAuthority()) || uri.getPathSegments().size() != 1) return null;
            final String address = uri.getPathSegments().get(0);
            return WalletEngine2.isValidAddress(address) ? address : null;
        }
        // Other links must pass isWalletQrLink; a username taken from the link itself wins over
        // the "to" parameter.
        if (!WalletActivity.isWalletQrLink(uri)) return null;
        final String username = WalletActivity.walletQrUsername(uri);
        if (username != null) return "@" + username;
        String to = uri.getQueryParameter("to");
        if (TextUtils.isEmpty(to)) return null;
        // A "to" value without "@" that is not 1–32 letters, digits or underscores is treated as
        // an address. Anything else becomes a username: "to=@bob" and "to=bob" both give "@bob",
        // while "to=@" gives null.
        if (!to.startsWith("@") && !to.matches("[a-zA-Z0-9_]{1,32}")) {
            return WalletEngine2.isValidAddress(to) ? to : null;
        }
        if (to.startsWith("@")) {
            to = to.substring(1);
        }
        return TextUtils.isEmpty(to) ? null : "@" + to;
    }

    /**
     * Runs on every text change. It cancels the pending debounce and any DNS request, sorts the
     * query into address, domain or name, and bumps searchId so older callbacks are ignored. Only
     * one of the two debounced branches can run for a given query, since the name branch requires
     * recipientDomain to be null and the domain branch requires it to be set.
     */
    private void scheduleSearch(String query) {
        if (searchRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(searchRunnable);
            searchRunnable = null;
        }
        if (dnsRequestId != 0) {
            getConnectionsManager().cancelRequest(dnsRequestId, true);
            dnsRequestId = 0;
        }

        validAddress = isValidAddress(query) ? query : null;
        recipientDomain = validAddress == null ? GramWalletDns.normalizeDomain(query) : null;
        final int currentSearchId = ++searchId;
        // Loading starts for any non-empty query that is not already an address, including
        // domains.
        searchLoading = !TextUtils.isEmpty(query) && validAddress == null;

        searchAdapterHelper.queryServerSearch(null, true, false, false, false, false, 0, false, 0, currentSearchId);
        updateContinueButton();
        // Name query: local matches appear at once, and the server search runs 300 ms after the
        // last keystroke; its completion ends the loading state only if no newer query has
        // started.
        if (!TextUtils.isEmpty(query) && validAddress == null && recipientDomain == null) {
            rebuildSearchUsers(query);
            AndroidUtilities.runOnUIThread(searchRunnable = () -> {
                searchRunnable = null;
                searchAdapterHelper.queryServerSearch(query, true, false, false, false, false, 0, false, 0, currentSearchId, 0, () -> {
                    if (destroyed || currentSearchId != searchId) return;
                    searchLoading = false;
                    listView.adapter.update(true);
                });
            }, 300);
        } else {
            searchUsers.clear();
            listView.adapter.update(true);
        }
        // Domain query: resolved after the same 300 ms debounce. A result that fails validation
        // leaves validAddress null and ends loading, so fillItems shows the empty view; a valid
        // one is converted to the user-friendly form before it is shown and sent to.
        if (recipientDomain != null) {
            AndroidUtilities.runOnUIThread(searchRunnable = () -> {
                searchRunnable = null;
                dnsRequestId = GramWalletDns.resolve(currentAccount, recipientDomain, address -> {
                    if (destroyed || currentSearchId != searchId) return;
                    dnsRequestId = 0;
                    searchLoading = false;
                    validAddress = isValidAddress(address)
                        ? WalletEngine2.toUserFriendlyAddress(address)
                        : null;
                    updateContinueButton();
                    listView.adapter.update(true);
                });
            }, 300);
        }
    }

    /**
     * Without a collectible this only opens the amount screen. The domain goes along only when the
     * address is the one resolved for the current query, so the label shown matches the address.
     * With a collectible the transfer is validated, emulated, confirmed and sent from here.
     */
    private void selectRecipient(TLRPC.User user, String address) {
        if (collectible == null) {
            presentFragment(
                user != null
                ? new WalletSendEnterAmount(user)
                : new WalletSendEnterAmount(address).setRecipientDomain(TextUtils.equals(address, validAddress) ? recipientDomain : null)
            );
            return;
        }
        if (selectingRecipient) return;
        selectingRecipient = true;
        continueButton.setLoading(true);

        final GramWallet wallet = GramWallet.getInstance(currentAccount);
        // Shared final step for user and address recipients. An empty recipient, meaning the user
        // has no wallet, or a changed source wallet ends the flow with an error and re-enables the
        // button.
        final Utilities.Callback<String> checkAndSend = recipient -> {
            if (destroyed) return;
            if (TextUtils.isEmpty(recipient) || !GramWallet.addressEquals(sourceAddress, wallet.getAddress())) {
                selectingRecipient = false;
                continueButton.setLoading(false);
                BulletinFactory.of(this).showForError(TextUtils.isEmpty(recipient) ? LocaleController.getString(R.string.WalletRecipientUnavailable) : "WALLET_CHANGED");
                return;
            }
            // The emulation produces the transaction the confirmation sheet shows; the wallet is
            // checked again, since it can change while the emulation is running.
            cancelEmulation = wallet.emulateSendNFT(recipient, collectible, (transaction, error) -> {
                cancelEmulation = null;
                if (destroyed) return;
                continueButton.setLoading(false);
                if (transaction == null || !GramWallet.addressEquals(sourceAddress, wallet.getAddress())) {
                    selectingRecipient = false;
                    BulletinFactory.of(this).showForError(error == null ? LocaleController.getString(R.string.WalletCollectibleTransferPrepareFailed) : error);
                    return;
                }

                // For a user recipient the peer is attached so the sheet shows the user, along
                // with the resolved address.
                if (user != null) {
                    final TL_wallet.WalletTransactionPeer peer = new TL_wallet.walletTransactionPeerUser();
                    peer.user_id = user.id;
                    peer.address = recipient;
                    transaction.peer = peer;
                }
                WalletActivity.openTransactionSheet(getContext(), currentAccount, transaction, (pin, biometric, send) -> {
                    // Third wallet check, made at the moment of confirmation; the error string is
                    // passed back through the sheet's send callback.
                    if (!GramWallet.addressEquals(sourceAddress, wallet.getAddress())) {
                        send.run("WALLET_CHANGED");
                        return;
                    }
                    wallet.sendNFT(user, recipient, collectible, pin, sendError -> {
                        send.run(sendError);
                        if (sendError != null || destroyed) return;
                        // After a successful send, every WalletActivity in the stack is switched
                        // to its transactions before this screen closes.
                        if (getParentLayout() != null) {
                            for (BaseFragment fragment : getParentLayout().getFragmentStack()) {
                                if (fragment instanceof WalletActivity) {
                                    ((WalletActivity) fragment).showTransactions();
                                }
                            }
                        }
                        finishFragment();
                    });
                }, (cancelled, biometric) -> selectingRecipient = false, getResourceProvider());
            });
        };

        // A user is first resolved to a wallet address; a resolve error silently resets the button
        // and guard.
        if (user != null) {
            wallet.resolveWallet(user, true, (recipientWallet, error) -> {
                if (error != null) {
                    selectingRecipient = false;
                    continueButton.setLoading(false);
                    return;
                }
                checkAndSend.run(recipientWallet == null ? null : recipientWallet.address);
            });
        } else {
            checkAndSend.run(address);
        }
    }

    /**
     * bottomInset comes from onInsets and keyboardInset from the IME insets; lastBottom is the
     * translation last animated onto the button container.
     */
    private int bottomInset, keyboardInset;
    private int lastBottom;

    /**
     * Calls without animation always reapply, even when unchanged, so the initial sync can place
     * the button; animated calls skip when nothing changes.
     */
    private void setPasteButtonVisible(boolean visible, boolean animated) {
        if (pasteButtonVisible == visible && animated) return;
        pasteButtonVisible = visible;
        animateRecipientButton(pasteButton, visible, animated);
    }

    /**
     * Starts true and is corrected by refreshClipboard; the listener is registered in onResume and
     * removed in onPause and on destroy.
     */
    private boolean clipboardHasData = true;
    private final android.content.ClipboardManager.OnPrimaryClipChangedListener clipboardListener = () -> refreshClipboard(true);

    /**
     * Posted through runOnUIThread so the bulletin is created on the main thread whichever thread
     * the resolve callback arrives on.
     */
    private void showInvalidWalletQr() {
        AndroidUtilities.runOnUIThread(() -> BulletinFactory.of(this).createSimpleBulletin(LocaleController.getString(R.string.ScanQrCode), LocaleController.getString(R.string.ErrorOccurred)).show());
    }

    /**
     * The list padding and the button container's height include the navigation inset, and any
     * keyboard height beyond it is applied as extra list padding and an upward translation of the
     * container. Example: keyboard 900px and navigation 48px give addedInset 852, so the button
     * slides up 852px to sit above the keyboard. The slide runs only when addedInset changes.
     */
    private void updateBottomLayout() {
        final int addedInset = Math.max(0, keyboardInset - bottomInset);
        if (listView != null) {
            listView.setPadding(0, 0, 0, dp(68) + bottomInset + addedInset);
            listView.setClipToPadding(false);
        }
        if (buttonContainer != null) {
            buttonContainer.setPadding(dp(14), dp(10), dp(14), dp(10) + bottomInset);
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) buttonContainer.getLayoutParams();
            layoutParams.height = dp(68) + bottomInset;
            buttonContainer.setLayoutParams(layoutParams);

            if (lastBottom != addedInset) {
                buttonContainer.animate().cancel();
                buttonContainer.animate().translationY(-addedInset).setDuration(320).setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT).start();
                lastBottom = addedInset;
            }
        }
    }

    private void updateContinueButton() {
        if (continueButton != null) continueButton.setEnabled(validAddress != null);
    }

    /**
     * The paste button shows only when the field is empty and the clipboard has something; the
     * scan button shows whenever the field is empty. The right margin follows the flags at once:
     * 128dp leaves room for both buttons, 60dp for scan alone, 8dp for none. The layout params are
     * written only on change, to avoid a relayout on every keystroke.
     */
    private void updateRecipientButtons(boolean animated) {
        if (scanButton == null) return;

        final boolean empty = recipientEdit.length() == 0;
        setPasteButtonVisible(empty && clipboardHasData, animated);
        // Calls without animation always reapply, so the first call places the scan button even
        // though its flag already matches.
        if (scanButtonVisible != empty || !animated) {
            scanButtonVisible = empty;
            animateRecipientButton(scanButton, empty, animated);
        }

        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recipientEdit.getLayoutParams();
        final int rightMargin = dp(pasteButtonVisible ? 128 : scanButtonVisible ? 60 : 8);
        if (layoutParams.rightMargin != rightMargin) {
            layoutParams.rightMargin = rightMargin;
            recipientEdit.setLayoutParams(layoutParams);
        }
    }

    @Override
    public View createView(Context context) {
        // super.createView creates listView, which must exist before the search helper and the
        // initial text are used below.
        fragmentView = super.createView(context);

        actionBar.setAdaptiveBackground(listView);
        listView.setSections();
        listView.setPadding(0, 0, 0, dp(68));
        listView.setClipToPadding(false);
        listView.adapter.setApplyBackground(false);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A drag by the user hides the keyboard; programmatic scrolls do not.
                if (listView.scrollingByUser) AndroidUtilities.hideKeyboard(recipientEdit);
            }
        });
        recipientRow = createRecipientRow(context);
        // Created before the initial recipient is set, because setText runs the watcher, which
        // calls scheduleSearch, which uses this helper.
        searchAdapterHelper = new SearchAdapterHelper(true);
        searchAdapterHelper.setDelegate(new SearchAdapterHelper.SearchAdapterHelperDelegate() {
            @Override
            public void onDataSetChanged(int searchId) {
                // Ignores data from a search id other than the current one and rebuilds from the
                // field's current text.
                if (destroyed || searchId != WalletSendSelectSender.this.searchId) return;
                rebuildSearchUsers(recipientEdit.getText().toString().trim());
            }
        });
        // Hints are requested after the observer is registered, so their reload notification
        // rebuilds the list.
        getNotificationCenter().addWeakObserver(hintsObserver, NotificationCenter.reloadHints);
        MediaDataController.getInstance(currentAccount).loadHints(true);
        loadRecentUsers();
        if (!TextUtils.isEmpty(initialRecipient)) {
            recipientEdit.setText(initialRecipient);
            recipientEdit.setSelection(recipientEdit.length());
        }

        buttonContainer = new FrameLayout(context);
        buttonContainer.setPadding(dp(14), dp(10), dp(14), dp(10));
        final int background = getThemedColor(Theme.key_windowBackgroundGray);
        // The gradient goes from a transparent top to the window gray, so list rows fade out
        // behind the button.
        buttonContainer.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
            Theme.multAlpha(background, 0f), background, background
        }));
        continueButton = new ButtonWithCounterView(context, getResourceProvider()).setRound();
        continueButton.setText(LocaleController.getString(R.string.WalletContinue));
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(v -> {
            if (validAddress == null) return;
            AndroidUtilities.hideKeyboard(recipientEdit);
            selectRecipient(null, validAddress);
        });
        // continueButton did not exist yet when the initial text ran scheduleSearch, so its
        // enabled state is synced here.
        updateContinueButton();
        buttonContainer.addView(continueButton, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.FILL));
        ((FrameLayout) fragmentView).addView(buttonContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 68, Gravity.FILL_HORIZONTAL | Gravity.BOTTOM));
        updateBottomLayout();

        listView.adapter.update(false);
        return fragmentView;
    }

    @Override
    public boolean isSupportEdgeToEdge() {
        return true;
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        // fillItems can run before createView has built the row; it then returns nothing.
        if (recipientRow == null) return;
        items.add(UItem.asSpace(dp(4)));
        adapter.whiteSectionStart();
        items.add(UItem.asHeader(LocaleController.getString(R.string.WalletRecipient)));
        items.add(UItem.asCustom(recipientRow, 50));
        adapter.whiteSectionEnd();

        final String query = recipientEdit.getText().toString().trim();
        final String normalizedQuery = query.toLowerCase(Locale.ROOT);
        // A valid address replaces all user results with one row, titled with the domain when it
        // was resolved.
        if (validAddress != null) {
            if (addressResult == null) {
                addressResult = createAddressResult();
            }
            addressResultTitle.setText(recipientDomain == null ? LocaleController.getString(R.string.WalletGramWalletAddress) : recipientDomain);
            addressResultSubtitle.setText(validAddress);
            items.add(UItem.asSpace(dp(12)));
            adapter.whiteSectionStart();
            items.add(UItem.asCustom(addressResult, 60));
            adapter.whiteSectionEnd();
            return;
        }

        final ArrayList<TLRPC.User> users;
        // Empty query: top-peer hints come first, then recent searches, with duplicates removed by
        // user id.
        if (TextUtils.isEmpty(normalizedQuery)) {
            users = new ArrayList<>();
            final HashSet<Long> used = new HashSet<>();
            for (TLRPC.TL_topPeer peer : MediaDataController.getInstance(currentAccount).hints) {
                final TLRPC.User user = getMessagesController().getUser(peer.peer.user_id);
                if (!isSelectableUser(user) || !used.add(user.id)) continue;
                users.add(user);
            }
            for (TLRPC.User user : recentUsers) {
                if (used.add(user.id)) users.add(user);
            }
        } else {
            users = searchUsers;
        }

        int shown = 0;
        for (TLRPC.User user : users) {
            // The section and the Recent header are opened lazily at the first user, so an empty
            // list adds no blank card.
            if (shown == 0) {
                items.add(UItem.asSpace(dp(12)));
                adapter.whiteSectionStart();
                if (TextUtils.isEmpty(normalizedQuery)) {
                    items.add(UItem.asHeader(LocaleController.getString(R.string.Recent)));
                }
            }
            final UItem item = UItem.asProfileCell(user);
            // In search mode the name and "@username" matches are highlighted, and a custom bind
            // passes those strings to the cell.
            if (!TextUtils.isEmpty(normalizedQuery)) {
                item.text = AndroidUtilities.generateSearchName(user.first_name, user.last_name, query);
                final String username = UserObject.getPublicUsername(user);
                if (!TextUtils.isEmpty(username)) {
                    item.subtext = AndroidUtilities.generateSearchName("@" + username, null, "@" + query);
                }
                CharSequence title = item.text;
                CharSequence subtitle = item.subtext;
                item.bind = view -> ((ProfileSearchCell) view).setData(user, null, title, subtitle, false, false);
            }
            items.add(item);
            shown++;
        }

        // Placeholders use negative ids so they don't collide with real items: one row for a
        // domain lookup, three for a name search.
        if (searchLoading) {
            if (shown == 0) {
                items.add(UItem.asSpace(dp(12)));
                adapter.whiteSectionStart();
            }
            final int count = recipientDomain != null ? 1 : 3;
            for (int i = 0; i < count; i++) {
                items.add(UItem.asFlicker(-1 - i, 18));
            }
        }
        // Closes the white section only if one of the branches above opened it.
        if (shown > 0 || searchLoading) adapter.whiteSectionEnd();
        // The empty view appears only after loading finishes with nothing shown; that includes a
        // domain that resolved to no valid address.
        if (!searchLoading && shown <= 0 && !TextUtils.isEmpty(normalizedQuery)) {
            items.add(ChatAttachAlertAudioLayout.EmptyView.Factory.as(LocaleController.getString(R.string.SearchEmptyViewTitle), LocaleController.formatString(R.string.WalletSearchNoResults, normalizedQuery)));
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        // Only user rows react; the user is saved to recent search before the flow starts.
        if (!(item.object instanceof TLRPC.User)) return;
        final TLRPC.User user = (TLRPC.User) item.object;
        DialogsSearchAdapter.putRecentSearch(currentAccount, user.id);
        AndroidUtilities.hideKeyboard(recipientEdit);
        selectRecipient(user, null);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    @Override
    public void onInsets(int ime, int navBar, int m, int bottom) {
        // Only the bottom inset is stored here; keyboardInset is updated separately in
        // onInsetsInternal, and both are read by updateBottomLayout.
        bottomInset = bottom;
        updateBottomLayout();
    }

    @Override
    public WindowInsetsCompat onInsetsInternal(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        keyboardInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        return super.onInsetsInternal(v, insets);
    }

    @Override
    public void onPause() {
        // The clipboard listener is active only while the screen is resumed, and the scanner is
        // closed along with it.
        if (clipboardManager != null) clipboardManager.removePrimaryClipChangedListener(clipboardListener);
        destroyScanOverlay();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE && getParentActivity() != null) {
            // A grant reopens the scanner; a denial shows a dialog that can open this app's system
            // settings page.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openWalletQrScanner();
            } else {
                new AlertDialog.Builder(getParentActivity())
                    .setMessage(AndroidUtilities.replaceTags(LocaleController.getString(R.string.QRCodePermissionNoCameraWithHint)))
                    .setPositiveButton(LocaleController.getString(R.string.PermissionOpenSettings), (dialog, which) -> {
                        try {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName()));
                            getParentActivity().startActivity(intent);
                        } catch (Exception e) {
                            FileLog.e(e);
                        }
                    })
                    .setNegativeButton(LocaleController.getString(R.string.ContactsPermissionAlertNotNow), null)
                    .setTopAnimation(R.raw.permission_request_camera, 72, false, Theme.getColor(Theme.key_dialogTopBackground))
                    .setTopBackgroundColorKey(Theme.key_dialogTopBackground, null)
                    .show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (clipboardManager != null) {
            // Removing before adding keeps repeated resumes from registering the listener twice;
            // the refresh picks up changes made while the screen was paused.
            clipboardManager.removePrimaryClipChangedListener(clipboardListener);
            clipboardManager.addPrimaryClipChangedListener(clipboardListener);
        }
        refreshClipboard(true);
    }

    @Override
    public void onFragmentDestroy() {
        // Set first so that late search, DNS, emulation and clipboard callbacks return early
        // during and after teardown.
        destroyed = true;
        destroyScanOverlay();
        if (clipboardManager != null) clipboardManager.removePrimaryClipChangedListener(clipboardListener);
        if (pasteButton != null) pasteButton.animate().cancel();
        if (scanButton != null) scanButton.animate().cancel();
        if (dnsRequestId != 0) getConnectionsManager().cancelRequest(dnsRequestId, true);
        if (buttonContainer != null) buttonContainer.animate().cancel();
        getNotificationCenter().removeObserver(hintsObserver, NotificationCenter.reloadHints);
        if (searchRunnable != null) AndroidUtilities.cancelRunOnUIThread(searchRunnable);
        if (cancelEmulation != null) cancelEmulation.run();
        super.onFragmentDestroy();
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(collectible == null ? R.string.WalletSendGrams : R.string.WalletTransferCollectible);
    }

    @Override
    public boolean onBackPressed(boolean invoked) {
        // While the scanner is open, back never leaves the screen; it closes the overlay only when
        // the press is actually invoked.
        if (scanOverlay != null) {
            if (invoked) scanOverlay.close();
            return false;
        }
        return super.onBackPressed(invoked);
    }

    /**
     * Must be called before the screen is shown: it captures the current wallet address as the
     * source every later check compares against, and it switches the title and selectRecipient to
     * the collectible flow.
     */
    public WalletSendSelectSender setCollectible(TL_wallet.nftItem collectible) {
        this.collectible = collectible;
        sourceAddress = GramWallet.getInstance(currentAccount).getAddress();
        return this;
    }

    @Override
    public void onThemeColorsChanged() {
        super.onThemeColorsChanged();
        try {
            if (buttonContainer != null && buttonContainer.getBackground() instanceof GradientDrawable) {
                final int background = getThemedColor(Theme.key_windowBackgroundGray);
                if (background != lastButtonContainerColor) {
                    lastButtonContainerColor = background;
                    ((GradientDrawable) buttonContainer.getBackground()).setColors(new int[]{
                        Theme.multAlpha(background, 0f), background, background
                    });
                }
            }
            // The address avatar circle is recolored in place, so a theme change doesn't require
            // rebuilding the row.
            if (addressResultCircle != null) {
                Theme.setDrawableColor(addressResultCircle, getThemedColor(Theme.key_featuredStickers_addButton));
                if (addressResultAvatar != null) addressResultAvatar.invalidate();
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }
}

/*
 * Builds pieces of a wallet screen: notice rows in a top panel, a two-page history pager with a
 * transactions list and a collectibles list, and helpers that format addresses, amounts and fees
 * as styled text. The fill methods turn the state of `transactionsList` and `nftsList` into
 * adapter items, adding flicker placeholders while data is pending. The loadMore methods request
 * the next page once the matching list is scrolled near its end. Static helpers check wallet QR
 * links, build the QR code and run fee emulation for a transfer, writing results back through
 * one-element arrays the caller owns.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import qrcode.QrErrorCorrectionLevel;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.TypefaceBuilderFactory;
import org.telegram.messenger.TypefaceBuilderOutline;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.ColoredImageSpan;
import org.telegram.ui.Components.DialogsActivityTopPanelLayout;
import org.telegram.ui.Components.ForegroundColorSpanThemable;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LoadingSpan;
import org.telegram.ui.Components.ScaleStateListAnimator;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.Components.ViewPagerFixed;
import org.telegram.ui.QrShare.QrCodeLayer;
import org.telegram.ui.QrShare.QrScanOverlay;

public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Wraps the given text in a pressable row with a trailing arrow and appends it to
     * `walletTopPanel`, so that panel must exist before this is called. The 42dp right margin
     * keeps the text clear of the arrow at the right edge. Duplicating parent state lets the
     * text's scale animation react when the whole frame is pressed.
     */
    private FrameLayout createWalletNoticeRow(TextView view, Runnable onClick) {
        Context context = view.getContext();
        FrameLayout frame = new FrameLayout(context);
        frame.setPadding(dp(16), dp(14), dp(16), dp(14));
        ThemeBind.selectorBackground(frame,
            Theme.createSelectorDrawable(getThemedColor(Theme.key_listSelector), Theme.RIPPLE_MASK_ALL),
            null,
            ThemeBind.of(Theme.key_listSelector),
            getResourceProvider()
        );
        ThemeBind.textColor(view, Theme.key_windowBackgroundWhiteBlackText, getResourceProvider());
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setTypeface(AndroidUtilities.bold());
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        frame.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 0, 0, 42, 0));

        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.attach_arrow_right);
        ThemeBind.colorFilter(arrow, Theme.key_windowBackgroundWhiteGrayText2, getResourceProvider(), PorterDuff.Mode.SRC_IN);
        frame.addView(arrow, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        frame.setOnClickListener(view2 -> onClick.run());
        view.setDuplicateParentStateEnabled(true);
        ScaleStateListAnimator.apply(view, .02f, 1.2f);

        walletTopPanel.addView(frame, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return frame;
    }

    private AnimatedTextView balanceView, usdBalanceView;

    private LinearLayout historyLayout;
    /**
     * Selected history page: 0 is transactions and 1 is collectibles, the same indexes used for
     * `historyLists`.
     */
    private int tab = 0;
    private boolean showingLearnCells;

    private WalletGiftStickers giftStickers;
    private GramWallet.TransactionsList transactionsList;

    private GramWallet.CollectiblesList nftsList;
    private String collectibleQuery;

    final void fillTransactions(ArrayList<UItem> items, UniversalAdapter adapter) {
        adapter.whiteSectionStart();
        // Placeholders below are added whenever the list is still loading or has more pages, even
        // when it has no items yet.
        final boolean hasTransactions = transactionsList != null && !transactionsList.allTransactions.isEmpty();
        if (hasTransactions) {
            for (int i = 0; i < transactionsList.allTransactions.size(); ++i) {
                items.add(TransactionCell.Factory.of(transactionsList.allTransactions.get(i), transactionsList.addressFormatter));
            }
        }
        if (transactionsList != null && (transactionsList.isLoading() || !transactionsList.hasEndReached())) {
            // Three flicker rows with distinct negative ids show that more rows are on the way.
            items.add(UItem.asFlicker(-1, 37));
            items.add(UItem.asFlicker(-2, 37));
            items.add(UItem.asFlicker(-3, 37));
        }
        adapter.whiteSectionEnd();
        if (hasTransactions) {
            // transfers below this amount are not listed
            long minNanos = getMessagesController().config.walletTransferMinNanos.get();
            // The footer note appears only when the configured minimum is positive and at least
            // one transaction is listed.
            if (minNanos > 0) {
                items.add(UItem.asShadow(LocaleController.formatSpannable(R.string.WalletHiddenTransactions, GramWallet.formatGramsWithUnit(minNanos))));
            }
        }
    }

    final void fillCollectibles(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (nftsList == null) return;
        for (TL_wallet.nftItem item : nftsList.collectibles) {
            // Filtering lowercases only the item name, so `collectibleQuery` must already be
            // lowercase and must not be null. Items without a name are hidden whenever a query is
            // set.
            if (!collectibleQuery.isEmpty() && (item.name == null || !item.name.toLowerCase(Locale.ROOT).contains(collectibleQuery))) {
                continue;
            }
            if (item.gift != null) {
                items.add(WalletGiftCell.Factory.of(item, giftStickers));
            } else {
                items.add(CollectibleCell.Factory.of(item).setSpanCount(1));
            }
        }
        // The check covers the whole `items` list, so the no-result row appears only if the caller
        // passed it in empty and nothing matched after all pages loaded.
        if (items.isEmpty() && !collectibleQuery.isEmpty() && !nftsList.isLoading() && nftsList.isEndReached()) {
            items.add(UItem.asGraySection(LocaleController.getString(R.string.NoResult)));
        }
        if (nftsList.isLoading()) {
            for (int i = 0; i < 3; ++i) {
                items.add(UItem.asFlicker(-1 - i, 35).setSpanCount(1));
            }
        } else if (nftsList.getError() != null) {
            items.add(UItem.asButton(-10001, LocaleController.getString(R.string.Retry)));
        }
    }

    private ViewPagerFixed historyPager;

    private DialogsActivityTopPanelLayout walletTopPanel;

    @Nullable
    private QrScanOverlay scanOverlay;

    /**
     * Index 0 holds the transactions list and index 1 the collectibles list; a slot stays null
     * until that page has a view.
     */
    final UniversalRecyclerView[] historyLists = new UniversalRecyclerView[2];

    final void loadMoreNfts() {
        UniversalRecyclerView listView = historyLists[1];
        // Loads more only while the collectibles tab is selected, the list is on screen and the
        // previous load finished with no error and no end reached.
        if (tab == 1 && listView != null && listView.isAttachedToWindow() && nftsList != null && !nftsList.isLoading() && !nftsList.isEndReached() && nftsList.getError() == null) {
            // Loads once the last visible row is within three of the end; with 20 adapter items,
            // position 17 or later triggers it.
            if (listView.layoutManager.findLastVisibleItemPosition() >= listView.adapter.getItemCount() - 3) {
                nftsList.load();
            }
        }
    }

    final void loadMoreTransactions() {
        UniversalRecyclerView listView = historyLists[0];
        // Unlike the collectibles check, this one ignores the selected tab and any earlier error.
        if (listView != null && listView.isAttachedToWindow() && transactionsList != null && !transactionsList.isLoading() && !transactionsList.isEndReached()) {
            if (listView.layoutManager.findLastVisibleItemPosition() >= listView.adapter.getItemCount() - 3) {
                transactionsList.load();
            }
        }
    }

    private boolean hasAttachedHistoryPager() {
        if (showingLearnCells || historyLayout == null || !historyLayout.isAttachedToWindow()) return false;
        // the history layout sits inside the last item of the main list
        final ViewParent parent = historyLayout.getParent();
        // Compares against the view at the main list's last adapter position, which is laid out
        // only when scrolled into view; this assumes `listView` is already created.
        return parent == listView.layoutManager.findViewByPosition(listView.adapter.getItemCount() - 1);
    }

    /**
     * Returns null while learn cells are shown or the history block is off screen, so callers get
     * a list only when it can be seen.
     */
    private @Nullable UniversalRecyclerView getCurrentHistoryList() {
        if (!hasAttachedHistoryPager()) return null;
        View view = historyPager == null ? null : historyPager.getCurrentView();
        return view instanceof UniversalRecyclerView ? (UniversalRecyclerView) view : null;
    }

    private CharSequence[] cachedLoading;
    /**
     * `type` 0 makes a 100dp loading bar tied to the balance view, and any other value a 50dp bar
     * tied to the USD view. The result is cached per type, so `cachedLoading` must be allocated
     * with room for both and the views must exist on first use.
     */
    private CharSequence loading(int type) {
        if (cachedLoading[type] == null) {
            // A one-character string gives the loading span a range to cover.
            cachedLoading[type] = new SpannableString("l");
            LoadingSpan span = new LoadingSpan(type == 0 ? balanceView : usdBalanceView, dp(type == 0 ? 100 : 50));
            span.setColors(Theme.multAlpha(Color.WHITE, 0.45f), Theme.multAlpha(Color.WHITE, 0.2f));
            ((SpannableString) cachedLoading[type]).setSpan(span, 0, cachedLoading[type].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return cachedLoading[type];
    }

    int cardItemPosition;
    /**
     * Held in one field so that `cancelRunOnUIThread` removes the exact instance that was posted.
     */
    private final Runnable hideCardFloat = this::hideCardFloat;
    private float cardFloat;
    private float cardFloatTarget;
    private ValueAnimator cardFloatAnimator;
    private float cardCollapseProgress;

    /**
     * Stops any pending hide and running float animation, then snaps both the value and its target
     * to zero.
     */
    private void finishCardFloat() {
        AndroidUtilities.cancelRunOnUIThread(hideCardFloat);
        if (cardFloatAnimator != null) {
            ValueAnimator animator = cardFloatAnimator;
            // The field is cleared before `cancel()` so that any listener called during
            // cancellation sees no running animator.
            cardFloatAnimator = null;
            animator.cancel();
        }
        cardFloat = 0;
        cardFloatTarget = 0;
    }

    private boolean isCardOnScreen() {
        if (listView == null) return false;
        View cardItem = listView.layoutManager.findViewByPosition(cardItemPosition);
        // The card counts as visible only if its row is laid out, it is less than half collapsed,
        // and its bottom reaches below the list's top padding.
        return cardItem != null && cardCollapseProgress < 0.5f && cardItem.getBottom() > listView.getPaddingTop();
    }

    public static boolean isWalletQrLink(@NonNull Uri uri) {
        String scheme = uri.getScheme();
        // These two schemes are accepted with any host and path.
        if ("ton".equalsIgnoreCase(scheme) || "tc".equalsIgnoreCase(scheme)) return true;
        if (!("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))) return false;
        if (!isTelegramHost(uri.getHost())) return false;
        List<String> p = uri.getPathSegments();
        // Web links must have exactly one path segment, which is either `sendgrams` (any case) or
        // one for which `walletQrUsername` returns a value.
        return p.size() == 1 && ("sendgrams".equalsIgnoreCase(p.get(0)) || walletQrUsername(uri) != null);
    }

    private static boolean isTelegramHost(@Nullable String host) {
        return host != null && ("t.me".equalsIgnoreCase(host) || "telegram.me".equalsIgnoreCase(host) || "telegram.dog".equalsIgnoreCase(host));
    }

    private static QrCodeLayer.Code createWalletQrCode(String addressRaw) {
        // Encodes a transfer link to the raw address at 768px with the highest error correction
        // level (H), on a color-0 drawable, which is fully transparent.
        return QrCodeLayer.build(
            "ton://transfer/" + addressRaw,
            768, QrErrorCorrectionLevel.H,
            1f, new ColorDrawable(0)
        );
    }

    /**
     * Destroys the overlay, detaches it and clears the field, so a second call does nothing.
     */
    private void destroyScanOverlay() {
        if (scanOverlay != null) {
            scanOverlay.destroy();
            AndroidUtilities.removeFromParent(scanOverlay);
            scanOverlay = null;
        }
    }

    private static Typeface walletAddressTypeface;
    /**
     * The typeface is cached in a static field for all instances, so `context` is used only on the
     * first call. API 26 and later get the variable font at weight 500; older versions use the
     * static font.
     */
    private static Typeface getWalletAddressTypeface(Context context) {
        if (walletAddressTypeface == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                TypefaceBuilderOutline.init();
                walletAddressTypeface = TypefaceBuilderFactory.create(context.getAssets(), "fonts/rmono_var.ttf")
                    .setFontVariationSettings("'wght' 500")
                    .setWeight(500)
                    .build();
            } else {
                walletAddressTypeface = AndroidUtilities.getTypeface("fonts/rmono.ttf");
            }
        }
        return walletAddressTypeface;
    }

    /**
     * Puts a space before every fourth character after the first, e.g. "ABCDEFGHIJ" becomes "ABCD
     * EFGH IJ". The builder is sized up front for the added spaces.
     */
    private static String formatAddress(String address) {
        StringBuilder sb = new StringBuilder(address.length() + address.length() / 4);
        for (int i = 0; i < address.length(); ++i) {
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(address.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Groups the address into blocks of four, with a line break before every sixteenth character
     * instead of a space, so a 20-character address becomes four spaced blocks, a newline, then
     * the last block. An empty or null address returns the localized unknown label.
     */
    public static CharSequence formatTransactionAddress(String address, Runnable onCopy) {
        if (TextUtils.isEmpty(address)) {
            return LocaleController.getString(R.string.WalletUnknown);
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (int i = 0; i < address.length(); ++i) {
            if (i > 0 && i % 4 == 0) {
                sb.append(i % (4 * 4) == 0 ? '\n' : ' ');
                sb.length();
            }
            sb.append(address.charAt(i));
            if (i % 4 == 4 - 1) {
                sb.length();
            }
        }
        if (onCopy != null) {
            // When `onCopy` is given, the whole text becomes one tap target that copies the
            // ungrouped address and then runs the callback; the underline is turned off so it
            // looks like plain text.
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    AndroidUtilities.addToClipboard(address);
                    onCopy.run();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 0, sb.length(), 33);
        }
        return sb;
    }

    private static CharSequence formatTransactionAmount(long amount, boolean recolorDrawable) {
        // Formats the absolute value and prefixes the sign, so zero gets no sign. A negative
        // amount gets an en dash rather than a hyphen.
        SpannableStringBuilder sb = GramWallet.formatGramsScaled(Math.abs(amount), 0.6363636f);
        if (amount > 0) {
            sb.insert(0, "+");
        } else if (amount < 0) {
            sb.insert(0, "–");
        }
        sb.append(" ");
        int start = sb.length();
        // The trailing word is drawn as the gram icon, sized dp(36), through the image span set
        // over it.
        sb.append("GRAM");
        ColoredImageSpan amountIconSpan = new ColoredImageSpan(R.drawable.wallet_gram_small, DynamicDrawableSpan.ALIGN_CENTER);
        amountIconSpan.recolorDrawable = recolorDrawable;
        amountIconSpan.setSize(dp(18 * 2));
        sb.setSpan(amountIconSpan, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    public static CharSequence formatTransactionFee(int currentAccount, long fee, Theme.ResourcesProvider resourcesProvider) {
        // The "G" character is the anchor for the 16dp gram icon, and the space after it separates
        // the icon from the number.
        SpannableStringBuilder sb = new SpannableStringBuilder("G ");
        ColoredImageSpan amountIconSpan = new ColoredImageSpan(R.drawable.wallet_gram_small, DynamicDrawableSpan.ALIGN_CENTER);
        amountIconSpan.recolorDrawable = false;
        amountIconSpan.setSize(dp(16));
        sb.setSpan(amountIconSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The fee is in nanos, so shifting nine places gives grams with no trailing zeros, e.g.
        // 1500000 becomes "0.0015" and 2000000000 becomes "2".
        sb.append(new BigDecimal(fee).movePointLeft(9).stripTrailingZeros().toPlainString());
        CharSequence fiat = GramWallet.getInstance(currentAccount).formatCurrency(fee, true);
        // The fiat estimate is appended in gray only when the wallet can give one.
        if (!TextUtils.isEmpty(fiat)) {
            int from = sb.length();
            sb.append("  ~\u2009").append(fiat);
            sb.setSpan(new ForegroundColorSpanThemable(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider), from, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    private CharSequence formatWalletNoticeBalance(long balance, int str) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int start = sb.length();
        // An object replacement character anchors the gram icon; the balance that follows is
        // tinted in the button accent color.
        sb.append("\uFFFC");
        ColoredImageSpan drawableSpan = new ColoredImageSpan(R.drawable.mini_gram_16);
        drawableSpan.recolorDrawable = false;
        sb.setSpan(drawableSpan, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(" ");
        start = sb.length();
        sb.append(GramWallet.formatGrams(balance));
        sb.setSpan(new ForegroundColorSpanThemable(Theme.key_featuredStickers_addButton, getResourceProvider()), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // `str` must be a string resource with one argument, which receives the styled icon and
        // balance.
        return LocaleController.formatSpannable(str, sb);
    }

    /**
     * The one-element arrays let the caller keep the cancel handle and current inputs across
     * calls. Any emulation still running is cancelled before a new one starts.
     */
    public static void emulateTransfer(Runnable[] cancel, TextView[] feeView, int currentAccount, Theme.ResourcesProvider resourcesProvider, TL_wallet.walletTransaction transaction, String[] comment, boolean[] encryptComment, byte[] encryptKey) {
        if (cancel[0] != null) cancel[0].run();
        // The callback clears the stored cancel handle, then updates the fee view only when it
        // exists and the result has a positive fee; on error the old fee text stays.
        Utilities.Callback2<TL_wallet.walletTransaction, String> whenDone = (tx, error) -> {
            cancel[0] = null;
            if (feeView[0] != null && tx != null && tx.fee > 0) {
                feeView[0].setText(formatTransactionFee(currentAccount, tx.fee, resourcesProvider));
            }
        };
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        // An NFT transfer is emulated without an amount or encryption key. A plain transfer passes
        // the key only when `encryptComment[0]` is set.
        cancel[0] = transaction.nft != null ? wallet.emulateSendNFT(transaction.peer.address, transaction.nft, comment[0], whenDone) : wallet.emulateSend(transaction.peer.address, transaction.amount, comment[0], encryptComment[0] ? encryptKey : null, whenDone);
    }

}

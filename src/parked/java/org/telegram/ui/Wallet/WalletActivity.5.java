/*
 * Builds the wallet's modal bottom sheets and opens its QR scanner. Three static builders each
 * assemble their own view tree and show a BottomSheet: an intro about first grams, an explainer of
 * how the wallet works, and a receive sheet that shows the account's address as a QR code next to
 * a buy button. The instance method opens a camera overlay from scanItem and keeps only scans that
 * parse as wallet links. A link with a username goes to a send-amount screen for the resolved
 * user; any other link goes to LinkManager. scanOverlay is the shared state that keeps a single
 * overlay open; the overlay's close callback clears it.
 */
package org.telegram.ui.Wallet;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.ColoredImageSpan;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LinkSpanDrawable;
import org.telegram.ui.Components.ScaleStateListAnimator;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LinkManager;
import org.telegram.ui.QrShare.QrScanOverlay;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

/**
 * Fragment that hosts the wallet scanner. Its static methods need only a Context and a theme
 * provider, so they can be called without an instance.
 */
public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * View the scan overlay is opened from. openWalletQrScanner does nothing while this is null,
     * so it must be assigned before the scanner can open.
     */
    private View scanItem;
    /**
     * Non-null while a scan overlay is open. A second call to openWalletQrScanner returns early in
     * that state. The overlay's close callback resets it to null.
     */
    @Nullable
    private QrScanOverlay scanOverlay;

    /**
     * Builds the first-grams intro sheet and shows it at once, then returns the already shown
     * sheet to the caller. currentAccount is used only to read the exchange rate from that
     * account's config.
     */
    public static BottomSheet openWalletFirstGramsAlert(Context context, int currentAccount, Theme.ResourcesProvider resourcesProvider) {
        BottomSheet.Builder builder = new BottomSheet.Builder(context, false, resourcesProvider);

        FrameLayout frameLayout = new FrameLayout(context);
        // The 16dp rounded background is bound through ThemeBind to the dialogBackground key. The
        // padding has no top inset, so the logo sits flush with the top, and 14dp below the
        // button.
        ThemeBind.fillBackground(frameLayout, Theme.createRoundRectDrawable(AndroidUtilities.dp(16), Theme.getColor(Theme.key_dialogBackground, resourcesProvider)), ThemeBind.of(Theme.key_dialogBackground), resourcesProvider);
        frameLayout.setPadding(AndroidUtilities.dp(36), 0, AndroidUtilities.dp(36), AndroidUtilities.dp(14));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        frameLayout.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // diamond logo
        WalletDiamondView diamondView = new WalletDiamondView(context, 120);
        // The -8dp bottom margin pulls the title up into the logo's empty lower edge.
        linearLayout.addView(diamondView, LayoutHelper.createLinear(120, 120, Gravity.CENTER_HORIZONTAL, 0, 0, 0, -8));

        // title
        TextView tvTitle = new TextView(context);
        tvTitle.setText(LocaleController.getString(R.string.WalletFirstGrams));
        ThemeBind.textColor(tvTitle, Theme.key_dialogTextBlack, resourcesProvider);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tvTitle.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        tvTitle.setGravity(Gravity.CENTER);
        linearLayout.addView(tvTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 6));

        // subtitle
        TextView tvSubtitle = new TextView(context);
        double tonUsdRate = MessagesController.getInstance(currentAccount).config.tonUsdRate.get();
        // Only a positive, finite rate is shown. Zero, negative, NaN or infinite values fall back
        // to the generic actions text. For example, a rate of 3.456 is formatted with "%.2f" in
        // the current locale as 3.46, or as 3,46 in a locale that uses a comma decimal separator.
        if (tonUsdRate > 0 && !Double.isNaN(tonUsdRate) && !Double.isInfinite(tonUsdRate)) {
            tvSubtitle.setText(LocaleController.formatString(R.string.WalletFirstGramsRate,
                    GramWallet.formatGramsWithUnit(1000000000L), String.format(LocaleController.getInstance().getCurrentLocale(), "%.2f", tonUsdRate)));
        } else {
            tvSubtitle.setText(LocaleController.getString(R.string.WalletFirstGramsActions));
        }
        ThemeBind.textColor(tvSubtitle, Theme.key_dialogTextGray3, resourcesProvider);
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvSubtitle.setGravity(Gravity.CENTER);
        tvSubtitle.setLineSpacing(AndroidUtilities.dp(1), 1f);
        linearLayout.addView(tvSubtitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 24));

        LearnCell LearnView = new LearnCell(context, resourcesProvider);
        SpannableStringBuilder t = new SpannableStringBuilder(LocaleController.getString(R.string.WalletFirstGramsSendInfo));
        ColoredImageSpan span = new ColoredImageSpan(R.drawable.mini_attach, DynamicDrawableSpan.ALIGN_CENTER);
        span.setSize(AndroidUtilities.dp(14));
        // Precondition: the localized text must contain the paperclip emoji. That emoji is a
        // surrogate pair of two chars, which is why the span covers i to i + 2 and hides both
        // halves behind the attach icon.
        int i = t.toString().indexOf("\uD83D\uDCCE");
        t.setSpan(span, i, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The arrow is a single char, so its span is one long. Only the first arrow in this text
        // is replaced, unlike the store text below, which replaces every arrow.
        int i2 = t.toString().indexOf("→");
        t.setSpan(new ColoredImageSpan(R.drawable.wallet_intro_arrow, DynamicDrawableSpan.ALIGN_CENTER), i2, i2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        LearnView.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(8), AndroidUtilities.dp(0), AndroidUtilities.dp(8));
        LearnView.set(R.drawable.wallet_intro_telegram, LocaleController.getString(R.string.WalletSend), t);
        // SRC_IN keeps the icon's shape and replaces its colour with the blue text colour. The
        // how-it-works sheet leaves its cells' icons untinted.
        ThemeBind.colorFilter(LearnView.icon, Theme.key_windowBackgroundWhiteBlueText, resourcesProvider, PorterDuff.Mode.SRC_IN);
        linearLayout.addView(LearnView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 0f));

        LearnView = new LearnCell(context, resourcesProvider);
        LearnView.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(8), AndroidUtilities.dp(0), AndroidUtilities.dp(8));
        LearnView.set(R.drawable.wallet_intro_trade, LocaleController.getString(R.string.WalletTrade), LocaleController.getString(R.string.WalletFirstGramsTradeInfo));
        ThemeBind.colorFilter(LearnView.icon, Theme.key_windowBackgroundWhiteBlueText, resourcesProvider, PorterDuff.Mode.SRC_IN);
        linearLayout.addView(LearnView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 0f));

        LearnView = new LearnCell(context, resourcesProvider);
        t = new SpannableStringBuilder(LocaleController.getString(R.string.WalletFirstGramsStoreInfo));
        span = new ColoredImageSpan(R.drawable.wallet_intro_chats, DynamicDrawableSpan.ALIGN_CENTER);
        // Same precondition as above: the speech-bubble emoji is a two-char surrogate pair and
        // must appear in the localized string, and the vertical ellipsis must appear too.
        i = t.toString().indexOf("\uD83D\uDCAC");
        t.setSpan(span, i, i + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int j = t.toString().indexOf("⋮");
        t.setSpan(new ColoredImageSpan(R.drawable.wallet_intro_options, DynamicDrawableSpan.ALIGN_CENTER), j, j + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Walks every arrow by searching again from index + 1. For "A → B → C" the spans land at
        // positions 2 and 6. Each arrow gets a new span object, because setting a span object that
        // is already attached to the Spannable moves it instead of adding a second one.
        for (int index = TextUtils.indexOf(t, "→"); index >= 0; index = TextUtils.indexOf(t, "→", index + 1)) {
            ColoredImageSpan coloredImageSpan = new ColoredImageSpan(R.drawable.wallet_intro_arrow, DynamicDrawableSpan.ALIGN_CENTER);
            t.setSpan(coloredImageSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        LearnView.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(8), AndroidUtilities.dp(0), AndroidUtilities.dp(8));
        LearnView.set(R.drawable.wallet_intro_store, LocaleController.getString(R.string.WalletStore), t);
        ThemeBind.colorFilter(LearnView.icon, Theme.key_windowBackgroundWhiteBlueText, resourcesProvider, PorterDuff.Mode.SRC_IN);
        // The 14dp bottom margin on the last cell is the only gap between the list and the button.
        linearLayout.addView(LearnView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 14f));

        ButtonWithCounterView gotIt = new ButtonWithCounterView(context, resourcesProvider).setRound();
        gotIt.setText(LocaleController.getString(R.string.WalletGotIt));
        linearLayout.addView(gotIt, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        ScaleStateListAnimator.apply(gotIt, .02f, 1.1f);
        builder.setCustomView(frameLayout);

        // show() comes after the dismiss listener is attached, so the button can dismiss the sheet
        // from its first frame.
        final BottomSheet[] sheet = {builder.create()};
        sheet[0].setAllowNestedScroll(true);
        sheet[0].fixNavigationBar();
        gotIt.setOnClickListener(v -> sheet[0].dismiss());
        sheet[0].show();

        return sheet[0];
    }

    /**
     * Uses the same layout pattern as the first-grams sheet but with a larger 160dp logo and a
     * -12dp top margin. It reads no account data and returns nothing, so callers cannot dismiss it
     * themselves.
     */
    public static void openWalletHowItWorksAlert(Context context, Theme.ResourcesProvider resourcesProvider) {
        BottomSheet.Builder builder = new BottomSheet.Builder(context, false, resourcesProvider);

        FrameLayout frameLayout = new FrameLayout(context);
        ThemeBind.fillBackground(frameLayout, Theme.createRoundRectDrawable(AndroidUtilities.dp(16), Theme.getColor(Theme.key_dialogBackground, resourcesProvider)), ThemeBind.of(Theme.key_dialogBackground), resourcesProvider);
        frameLayout.setPadding(AndroidUtilities.dp(36), 0, AndroidUtilities.dp(36), AndroidUtilities.dp(14));
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        frameLayout.addView(linearLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // diamond logo
        WalletDiamondView diamondView = new WalletDiamondView(context, 160);
        linearLayout.addView(diamondView, LayoutHelper.createLinear(160, 160, Gravity.CENTER_HORIZONTAL, 0, -12, 0, -8));

        // title
        TextView tvTitle = new TextView(context);
        tvTitle.setText(LocaleController.getString(R.string.WalletHowItWorks));
        ThemeBind.textColor(tvTitle, Theme.key_dialogTextBlack, resourcesProvider);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tvTitle.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        tvTitle.setGravity(Gravity.CENTER);
        linearLayout.addView(tvTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 6));

        // subtitle
        TextView tvSubtitle = new TextView(context);
        tvSubtitle.setText(LocaleController.getString(R.string.WalletHowItWorksInfo));
        // This subtitle uses windowBackgroundWhiteGrayText2, the same key as the terms line below,
        // not the dialogTextGray3 key used on the first-grams sheet.
        ThemeBind.textColor(tvSubtitle, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvSubtitle.setGravity(Gravity.CENTER);
        tvSubtitle.setLineSpacing(AndroidUtilities.dp(1), 1f);
        linearLayout.addView(tvSubtitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 24));

        LearnCell LearnView = new LearnCell(context, resourcesProvider);
        LearnView.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(8), AndroidUtilities.dp(0), AndroidUtilities.dp(8));
        // These cells keep their drawables' own colours; no colour filter is applied here.
        LearnView.set(R.drawable.wallet_learn_instant, LocaleController.getString(R.string.WalletSendInstantly), LocaleController.getString(R.string.WalletSendInstantlyInfo));
        linearLayout.addView(LearnView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 0f));

        LearnView = new LearnCell(context, resourcesProvider);
        LearnView.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(8), AndroidUtilities.dp(0), AndroidUtilities.dp(8));
        LearnView.set(R.drawable.wallet_learn_fees, LocaleController.getString(R.string.WalletNoFees), LocaleController.getString(R.string.WalletNoFeesInfo));
        linearLayout.addView(LearnView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 0f));

        LearnView = new LearnCell(context, resourcesProvider);
        LearnView.setPadding(AndroidUtilities.dp(0), AndroidUtilities.dp(8), AndroidUtilities.dp(0), AndroidUtilities.dp(8));
        LearnView.set(R.drawable.wallet_learn_verified, LocaleController.getString(R.string.WalletBlockchainVerified), LocaleController.getString(R.string.WalletBlockchainVerifiedInfo));
        linearLayout.addView(LearnView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 0f, 14f));

        // gotIt
        ButtonWithCounterView gotIt = new ButtonWithCounterView(context, resourcesProvider).setRound();
        gotIt.setText(LocaleController.getString(R.string.WalletGotIt));
        linearLayout.addView(gotIt, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));
        ScaleStateListAnimator.apply(gotIt, .02f, 1.1f);

        // termsOfService
        TextView termsOfService = new LinkSpanDrawable.LinksTextView(context);
        ThemeBind.textColor(termsOfService, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
        termsOfService.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        termsOfService.setGravity(Gravity.CENTER);
        // themedSingleLink makes the whole localized string a single link coloured from
        // chat_messageLinkIn. A tap opens the localized TermsOfServiceUrl in the system browser.
        termsOfService.setText(themedSingleLink(LocaleController.getString(R.string.WalletTermsOfService), Theme.key_chat_messageLinkIn, resourcesProvider, () -> {
            Browser.openUrlInSystemBrowser(context, LocaleController.getString(R.string.TermsOfServiceUrl));
        }));
        // The terms line sits below the button, with 12dp above it and 6dp below it.
        linearLayout.addView(termsOfService, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 12f, 0f, 6f));

        builder.setCustomView(frameLayout);
        final BottomSheet[] sheet = {builder.create()};
        sheet[0].setAllowNestedScroll(true);
        sheet[0].fixNavigationBar();
        gotIt.setOnClickListener(v -> sheet[0].dismiss());
        sheet[0].show();
    }

    /**
     * Shows nothing and returns silently if the wallet is not ready or has no address. The address
     * is read once here, so the QR code, the copy action and the sheet all use this same string
     * for as long as the sheet is open.
     */
    public static void openWalletQRAlert(Context context, int currentAccount, Theme.ResourcesProvider resourcesProvider) {
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        if (!wallet.isReady()) return;
        String address = wallet.getAddress();
        if (TextUtils.isEmpty(address)) return;

        // 0xFF45B8F7 is passed to the builder and set again below for the navigation bar, the
        // overlay bar colour and the window bar colour. These values must change together so the
        // sheet and the bar stay the same colour.
        BottomSheet.Builder builder = new BottomSheet.Builder(context, false, resourcesProvider, 0xFF45B8F7);

        FrameLayout root = new FrameLayout(context);
        root.setBackground(new WalletSheetGradientDrawable());

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Margins are in pixels. The bottom margin adds navigationBarHeight because the sheet
        // occupies the navigation bar and turns off its own bottom padding, so the content must
        // clear the bar itself. The 30dp top margin leaves room for the close button overlaid at
        // the top-left.
        FrameLayout.LayoutParams contentLayoutParams = LayoutHelper.createFrameMarginPx(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.FILL_HORIZONTAL, AndroidUtilities.dp(12), AndroidUtilities.dp(30), AndroidUtilities.dp(12), AndroidUtilities.dp(12) + AndroidUtilities.navigationBarHeight);
        root.addView(contentLayout, contentLayoutParams);

        WalletQrView qrView = new WalletQrView(context, address);
        // The QR view has a fixed size of 288x302dp and is centred.
        contentLayout.addView(qrView, LayoutHelper.createLinear(288, 302, Gravity.CENTER_HORIZONTAL));

        TextView info = new TextView(context);
        info.setText(LocaleController.getString(R.string.WalletReceiveInfo));
        info.setTextColor(0xFFFFFFFF);
        info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        info.setGravity(Gravity.CENTER);
        info.setLineSpacing(AndroidUtilities.dp(1), 1f);
        contentLayout.addView(info, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 24, 0, 24, 20));

        // buyWithCashOrCrypto
        ButtonWithCounterView buyButton = new ButtonWithCounterView(context, null).setRound();
        buyButton.setColor(0xFFFFFFFF);
        buyButton.setTextColor(0xFF129EEA);
        // The "$" is a one-char placeholder that the wallet_buy icon span covers. The span is set
        // before the space and label are appended, so it covers only that placeholder.
        SpannableStringBuilder sb = new SpannableStringBuilder(); sb.append("$");
        sb.setSpan(new ColoredImageSpan(R.drawable.wallet_buy), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(" ").append(LocaleController.getString(R.string.WalletBuyWithCashOrCrypto));
        buyButton.setText(sb);
        contentLayout.addView(buyButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

        // close Button
        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.ic_close_white);
        closeButton.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12));
        closeButton.setContentDescription(LocaleController.getString(R.string.Close));
        ScaleStateListAnimator.apply(closeButton);
        // The close button is added to root after the content, so it draws above it at the
        // top-left, 4dp in and 2dp down.
        FrameLayout.LayoutParams closeLp = LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.LEFT, 4, 2, 0, 0);
        root.addView(closeButton, closeLp);

        builder.setCustomView(root);
        BottomSheet sheet = builder.create();
        // The sheet draws under the navigation bar with no built-in top or bottom padding; the
        // margins on contentLayout supply all of the spacing.
        sheet.occupyNavigationBar = true;
        sheet.setApplyTopPadding(false);
        sheet.setApplyBottomPadding(false);
        sheet.fixNavigationBar(0xFF45B8F7);

        closeButton.setOnClickListener(v -> sheet.dismiss());
        // The copy action puts the address captured above on the clipboard.
        qrView.setOnCopyAddressListener(() -> AndroidUtilities.addToClipboard(address));

        // The window-level bar calls come after show(). Light navigation bar icons are turned off
        // so the icons stay light on the blue bar.
        sheet.show();
        sheet.setOverlayNavBarColor(0xFF45B8F7);
        AndroidUtilities.setNavigationBarColor(sheet, 0xFF45B8F7, false);
        AndroidUtilities.setLightNavigationBar(sheet, false);
        // On API 29+, turning off contrast enforcement stops the system from drawing a scrim over
        // the coloured navigation bar.
        if (Build.VERSION.SDK_INT >= 29 && sheet.getWindow() != null) {
            sheet.getWindow().setNavigationBarContrastEnforced(false);
        }

        // The loading flag ignores taps until openOnramp reports back, so only one request runs at
        // a time. A null or empty error means success and dismisses the sheet. Any other error
        // appears in the sheet's top bulletin container and leaves the sheet open, with the button
        // ready for another try.
        buyButton.setOnClickListener(v -> {
            if (buyButton.isLoading()) return;
            buyButton.setLoading(true);
            openOnramp(currentAccount, 0, error -> {
                buyButton.setLoading(false);
                if (!TextUtils.isEmpty(error)) {
                    BulletinFactory.of(sheet.topBulletinContainer, resourcesProvider).showForError(error);
                } else {
                    sheet.dismiss();
                }
            });
        });
    }

    /**
     * Returns early without a parent activity, while an overlay is already open, or before
     * scanItem exists. Without camera permission it only requests it with request code 44 and
     * returns; the scanner opens only on a later call made once permission is granted.
     */
    private void openWalletQrScanner() {
        if (getParentActivity() == null || scanOverlay != null || scanItem == null) return;
        if (getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            getParentActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, 44);
            return;
        }
        // Keeps a reference to the fragment for the callbacks below, which use it to reach the
        // parent activity.
        WalletActivity activity = this;
        // The first callback filters scans: text passes only if walletQrUri of it is a wallet
        // link. The second callback handles accepted text and parses it again into a Uri. The
        // third clears scanOverlay when the overlay closes.
        scanOverlay = QrScanOverlay.open(this, scanItem, text -> isWalletQrLink(walletQrUri(text)), text -> {
            Uri uri = walletQrUri(text);
            String username = walletQrUsername(uri);
            // A link with a username is resolved asynchronously. The callback checks isFinished
            // first because the fragment may have closed while the lookup ran. An unknown user
            // shows the invalid-QR message instead of opening the send screen.
            if (username != null) {
                resolveWalletQrUser(currentAccount, username, user -> {
                    if (isFinished) return;
                    if (user == null) {
                        showInvalidWalletQr();
                        return;
                    }
                    presentFragment(new WalletSendEnterAmount(user));
                });
            } else if (!(activity.getParentActivity() instanceof LaunchActivity) || !new LinkManager((LaunchActivity) activity.getParentActivity(), currentAccount, null, false).handle(uri)) {
                showInvalidWalletQr();
            }
        }, () -> scanOverlay = null);
    }
}

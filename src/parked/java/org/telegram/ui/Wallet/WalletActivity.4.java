/*
 * Static helpers for wallet screens: a bottom sheet for one collectible, a flow that buys currency
 * through an onramp provider, and a way to open a transaction in a block explorer. The collectible
 * sheet builds its whole view tree first, then attaches listeners by child position, then shows
 * itself. The onramp flow waits for the wallet to be ready, then chains two network requests whose
 * callbacks run on the UI thread. Every onramp outcome reaches the caller through whenDone: null
 * on success, an error code string otherwise.
 */
package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanmerex.common.MainEntranceHelper;
import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.tl.TL_toncenter;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.TableView;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

/**
 * The methods below are static and take context, account and theme provider as arguments; none of
 * them reads fragment fields.
 */
public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Returns without showing anything when context or nft is null; every view is built from nft
     * as it is at call time, so later changes to nft do not show.
     */
    public static void openCollectibleSheet(Context context, TL_wallet.nftItem nft, Theme.ResourcesProvider resourcesProvider) {
        if (context == null || nft == null) return;
        final int bgColor = Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider);
        final int textColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);

        // This subclass sets the gray background again whenever theme colors change, and resets
        // the navigation bar only when its color differs; any exception there is logged and not
        // thrown to the theme update.
        final BottomSheet sheet = new BottomSheet(context, false, resourcesProvider) {
            {
                behindKeyboardColorKey = Theme.key_windowBackgroundGray;
            }
            @Override
            public void onThemeColorsChanged() {
                super.onThemeColorsChanged();
                try {
                    int color = getThemedColor(Theme.key_windowBackgroundGray);
                    setBackgroundColor(color);
                    if (this.navBarColor != color) {
                        this.fixNavigationBar(color);
                    }
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
        };
        sheet.setBackgroundColor(bgColor);
        sheet.fixNavigationBar(bgColor);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setPadding(dp(12), dp(28), dp(12), dp(12));
        // FrameLayout params because ScrollView lays its child out as a frame: full width, wrap
        // height, so fillViewport can stretch it.
        scrollView.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));

        BackupImageView imageView = new BackupImageView(context);
        imageView.setRoundRadius(dp(12));
        imageView.setContentDescription(nft.name);
        // mutate() gives this sheet its own drawable, so the color filter below does not tint
        // other users of the same resource.
        Drawable placeholder = context.getResources().getDrawable(R.drawable.wallet_nft_placeholder).mutate();
        ThemeBind.drawableColorFilter(imageView, placeholder, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider, PorterDuff.Mode.SRC_IN);
        // A null location means the collectible has no usable image, and the tinted placeholder
        // alone is shown.
        ImageLocation imageLocation = CollectibleCell.getImage(nft, false);
        if (imageLocation != null) {
            imageView.setImage(imageLocation, "120_120", placeholder, nft);
        } else {
            imageView.setImageDrawable(placeholder);
        }
        linearLayout.addView(imageView, LayoutHelper.createLinear(120, 120, Gravity.CENTER_HORIZONTAL));

        TextView titleView = new TextView(context);
        // Falls back to a generic localized title when the collectible has no name.
        titleView.setText(TextUtils.isEmpty(nft.name) ? LocaleController.getString(R.string.WalletCollectible) : nft.name);
        ThemeBind.textColor(titleView, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setTypeface(AndroidUtilities.bold());
        titleView.setGravity(Gravity.CENTER);
        linearLayout.addView(titleView, LayoutHelper.createLinear(-1, -2, 12, 16, 12, 0));

        TextView descriptionView = new TextView(context);
        descriptionView.setText(nft.description);
        ThemeBind.textColor(descriptionView, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descriptionView.setGravity(Gravity.CENTER);
        // Hidden rather than left empty, so a missing description leaves no blank gap under the
        // title.
        descriptionView.setVisibility(TextUtils.isEmpty(nft.description) ? View.GONE : View.VISIBLE);
        linearLayout.addView(descriptionView, LayoutHelper.createLinear(-1, -2, 12, 4, 12, 0));

        LinearLayout actionsLayout = new LinearLayout(context);
        actionsLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.addView(actionsLayout, LayoutHelper.createLinear(-1, 54, 0, 20, 0, 16));

        // Builds two buttons in order: index 0 is transfer and index 1 is sell; the click
        // listeners below rely on this order.
        for (int i = 0; i < 2; ++i) {
            final LinearLayout actionLayout = new LinearLayout(context);
            actionLayout.setOrientation(LinearLayout.VERTICAL);
            actionLayout.setGravity(Gravity.CENTER);
            ThemeBind.selectorBackground(
                actionLayout,
                Theme.createSimpleSelectorRoundRectDrawable(dp(16), Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider), Theme.getColor(Theme.key_listSelector, resourcesProvider)),
                ThemeBind.of(Theme.key_windowBackgroundWhite),
                ThemeBind.of(Theme.key_listSelector),
                resourcesProvider
            );
            actionLayout.setClickable(true);
            actionLayout.setFocusable(true);
            String title = LocaleController.getString(i == 0 ? R.string.WalletTransfer : R.string.WalletSell);
            actionLayout.setContentDescription(title);
            ImageView imageView2 = new ImageView(context);
            imageView2.setImageResource(i == 0 ? R.drawable.wallet_transfer : R.drawable.wallet_sell);
            imageView2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ThemeBind.colorFilter(imageView2, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider, PorterDuff.Mode.SRC_IN);
            actionLayout.addView(imageView2, LayoutHelper.createLinear(24, 24));
            TextView textView = new TextView(context);
            textView.setText(title);
            ThemeBind.textColor(textView, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setTypeface(AndroidUtilities.bold());
            textView.setGravity(Gravity.CENTER);
            actionLayout.addView(textView, LayoutHelper.createLinear(-2, -2, 0, 2, 0, 0));
            // Zero width with weight 1 splits the row evenly; 4dp on the inner side of each button
            // (right for index 0, left for index 1) leaves an 8dp gap between them.
            actionsLayout.addView(actionLayout, LayoutHelper.createLinear(0, -1, 1f, i == 0 ? 0 : 4, 0, i == 0 ? 4 : 0, 0));
        }

        // The table is added only when there is at least one attribute; each attribute becomes one
        // row of trait_type then value.
        if (nft.attributes != null && !nft.attributes.isEmpty()) {
            TableView tableView = new TableView(context, resourcesProvider);
            ThemeBind.fillBackground(tableView, Theme.createRoundRectDrawable(dp(10), Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider)), ThemeBind.of(Theme.key_windowBackgroundWhite), resourcesProvider);
            for (TL_wallet.nftAttribute attribute : nft.attributes) {
                tableView.addRow(attribute.trait_type, attribute.value);
            }
            linearLayout.addView(tableView, LayoutHelper.createLinear(-1, -2, 0, 0, 0, 14));
        }

        ButtonWithCounterView buttonView = new ButtonWithCounterView(context, resourcesProvider).setRound();
        buttonView.setText(LocaleController.getString(R.string.WalletOK));
        linearLayout.addView(buttonView, LayoutHelper.createLinear(-1, 48));

        sheet.setCustomView(scrollView);
        sheet.useBackgroundTopPadding = false;
        // getChildAt(0) and (1) are the transfer and sell buttons because the loop above added
        // them in that order.
        View actionLayout0 = actionsLayout.getChildAt(0);
        View actionLayout1 = actionsLayout.getChildAt(1);
        // With no current fragment the click does nothing and the sheet stays open; otherwise the
        // sheet closes before the send screen is pushed with this collectible.
        actionLayout0.setOnClickListener(_v -> {
            BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
            if (lastFragment == null) return;
            sheet.dismiss();
            lastFragment.presentFragment(new WalletSendSelectSender().setCollectible(nft));
        });
        // Sell opens an external page in the system browser and leaves the sheet open.
        actionLayout1.setOnClickListener(_v -> {
            Browser.openUrlInSystemBrowser(context, "https://fragment.com/");
        });
        buttonView.setOnClickListener(_v -> {
            sheet.dismiss();
        });
        sheet.show();
        // The navigation bar color is applied again after show(), together with
        // setNavigationBarColor on the sheet.
        sheet.fixNavigationBar(bgColor);
        AndroidUtilities.setNavigationBarColor(sheet, bgColor, false);
    }

    /**
     * whenDone is called exactly once on every path that gets a response, with null on success or
     * an error code string on failure.
     */
    public static void openOnramp(int currentAccount, long dialogId, final Utilities.Callback<String> whenDone) {
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        wallet.whenReady(() -> {
            ConnectionsManager connectionsManager = ConnectionsManager.getInstance(currentAccount);
            // Passing runOnUIThread as the executor delivers the callback on the main thread, so
            // it can touch bulletins and fragments directly.
            connectionsManager.sendRequestTyped(new TL_toncenter.getOnrampProviders(), AndroidUtilities::runOnUIThread, (res, err) -> {
                if (res == null) {
                    // A failed request gives the server's error text, or "NULL_ERROR" when there
                    // is no text; the same string goes to the caller and to an error bulletin.
                    whenDone.run(err == null || err.text == null ? "NULL_ERROR" : err.text);
                    BulletinFactory.showError(err == null || err.text == null ? "NULL_ERROR" : err.text);
                    return;
                }
                if (!(res.objects.size() > 0)) {
                    whenDone.run("NO_PROVIDERS");
                    BulletinFactory.showError("NO_PROVIDERS");
                    return;
                }
                TL_toncenter.onrampProviderInfo provider = null;
                for (TL_toncenter.onrampProviderInfo p : res.objects) {
                    // Picks the first provider that supports base currencies and lists "GRAM" or
                    // "gram" exactly; other casings do not match. With [A without base currency
                    // support, B with "gram", C with "GRAM"], B is chosen.
                    if (p.supports_base_currencies && (p.crypto_currencies.contains("GRAM") || p.crypto_currencies.contains("gram"))) {
                        provider = p;
                        break;
                    }
                }
                if (provider == null) {
                    whenDone.run("NO_SUITABLE_PROVIDER");
                    BulletinFactory.showError("NO_SUITABLE_PROVIDER");
                    return;
                }
                TL_toncenter.createOnrampSession req = new TL_toncenter.createOnrampSession();
                // The session is for the wallet's own address, bought in gram, paid in the
                // wallet's selected base currency, through the chosen provider's id.
                req.address = wallet.getAddress();
                req.crypto_currency = "gram";
                req.base_currency = wallet.currencies.getCurrency();
                req.provider = provider.id;
                connectionsManager.sendRequestTyped(req, AndroidUtilities::runOnUIThread, (sessionRes, sessionErr) -> {
                    // A response without a url counts as a failure; unlike the provider steps,
                    // this step reports only to whenDone and shows no bulletin.
                    if (sessionRes == null || TextUtils.isEmpty(sessionRes.url)) {
                        whenDone.run(sessionErr == null || sessionErr.text == null ? "NO_SESSION" : sessionErr.text);
                        return;
                    }
                    // whenDone gets null before the url opens, so when no fragment is current the
                    // caller is already told of success but no page opens.
                    whenDone.run(null);
                    BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                    if (lastFragment == null) return;
                    Browser.openUrl(lastFragment.getContext(), sessionRes.url);
                });
            });
        });
    }

    /**
     * Does nothing for an empty hash, so a pending transaction without one opens no page.
     */
    private static void openTransactionInExplorer(Context context, int currentAccount, String hash) {
        if (TextUtils.isEmpty(hash)) return;
        // Uses the per-account explorer url from MessagesController and falls back to a built-in
        // one when that is empty.
        String template = MessagesController.getInstance(currentAccount).tonBlockchainExplorerUrl;
        if (TextUtils.isEmpty(template)) {
            template = "https://tonviewer.com/";
        } else if (!template.endsWith("/")) {
            template = template + "/";
        }
        // Uri.encode escapes reserved characters in the hash; a base64 hash containing "+" or "/"
        // gets "%2B" or "%2F" and stays one path segment.
        template = template + "transaction/" + Uri.encode(hash);
        Browser.openUrlInSystemBrowser(context, template);
    }

    public static void openTransactionSheet(Context context, int currentAccount, TL_wallet.walletTransaction transaction, Utilities.Callback3<String, Boolean, Utilities.Callback<String>> openInChat, Utilities.Callback2<String, Boolean> copyText, Theme.ResourcesProvider resourcesProvider) {
        // Forwards to the longer overload, passing null for its two extra arguments.
        openTransactionSheet(context, currentAccount, transaction, openInChat, copyText, null, null, resourcesProvider);
    }

}

/*
 * Builds the wallet screen. The base fragment's list view is wrapped in a WalletNestedLayout, and
 * a card layer and a gift-sticker layer are stacked above it. The action bar gets a QR scan item
 * and an overflow menu for currency, passcode, keys, connected apps and help. Each call first
 * stops or discards what an earlier call left behind, so createView can safely run again on the
 * same instance. The card's balance views are later drawn inside the action bar through
 * balanceDrawTransform, and posted callbacks set the balance position once layout has run.
 */
package org.telegram.ui.Wallet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.HashSet;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuSubItem;
import org.telegram.ui.ActionBar.ActionBarPopupWindow;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.DialogsActivityTopPanelLayout;
import org.telegram.ui.Components.EdgeEffectTrackerFactory;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.Components.IconBackgroundColors;
import org.telegram.ui.Components.ItemOptions;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LinkSpanDrawable;
import org.telegram.ui.Components.LoadingSpan;
import org.telegram.ui.Components.ScaleStateListAnimator;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.Components.ViewPagerFixed;
import org.telegram.ui.PasscodeActivity;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;
import org.telegram.ui.TON.TONIntroActivity;
import org.telegram.ui.TwoStepVerificationSetupActivity;

/**
 * Wallet screen fragment that also registers for NotificationCenter events. Most view fields are
 * rebuilt on every createView, while the final fields are reused and only reset.
 */
public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {
    private FrameLayout actionBarBalance;
    private View actionBarBalanceAnchor;
    private ButtonWithCounterView addFundsButton;
    /**
     * Together with balanceReturningToCard, decides whether balanceOverlay draws balanceLayout
     * itself. createView resets both to false.
     */
    boolean balanceInOverlay;
    LinearLayout balanceLayout;
    private FrameLayout balanceOverlay;
    boolean balanceReturningToCard;
    /**
     * Passed to updateBalanceTransitionColors whenever the card's sticker style changes, so the
     * colors match the current transition position.
     */
    private float balanceTransitionProgress;
    private AnimatedTextView balanceView;
    private LinearLayout buttonsContainer;
    WalletCardComponent card;
    /**
     * A value above zero makes the gift-sticker host report the card as shown, and makes a
     * finished drag reschedule hideCardFloat.
     */
    private float cardFloatTarget;
    private FrameLayout cardLayer;
    private View cardShadowView;
    private WalletGiftStickers giftStickers;
    private FrameLayout gramEarningsButton;
    private TextView gramEarningsButtonText;
    boolean hasCollectibles;
    private WalletHeaderSnapHelper headerSnapHelper;
    private LinearLayout historyLayout;
    private ViewPagerFixed historyPager;
    WalletSearchTabs historySearchTabs;
    /**
     * Height limit applied in the card's onMeasure. Zero or a negative value disables the limit.
     */
    private int maxCardHeight;
    private GramWallet.CollectiblesList nftsList;
    private FrameLayout oldWalletsButton;
    private TextView oldWalletsButtonText;
    /**
     * When collectibles exist, makes createView select history tab 1.
     */
    private boolean pendingShowCollectibles;
    private FrameLayout protectAccountButton;
    private FrameLayout protectAccountContainer;
    private View scanItem;
    /**
     * Fraction removed from buttonsContainer's measured height. For example, 0.25 with a 60 px
     * measured height gives round(45) = 45 px, and 1 collapses it to zero.
     */
    private float searchButtonsCollapse;
    private ButtonWithCounterView sendButton;
    private boolean termsVisible;
    private View tosSpacer;
    private LinkSpanDrawable.LinksTextView tosText;
    private GramWallet.TransactionsList transactionsList;
    private AnimatedTextView usdBalanceView;
    private DialogsActivityTopPanelLayout walletTopPanel;
    private FrameLayout walletTopPanelContainer;
    private FrameLayout waltButton;
    private TextView waltButtonText;
    private final EdgeEffectTrackerFactory.OnEdgeEffectListener cardOverscrollListener;
    private final Rect balanceCardBounds;
    /**
     * Concatenated onto the overlay canvas before balanceLayout is drawn there. Reset in
     * createView along with balanceCardBounds.
     */
    final Matrix balanceDrawTransform;
    /**
     * Selected history tab. Forced to 0 when there are no collectibles.
     */
    private int tab;
    /**
     * Two history list slots. createView clears both so lists from a previous view tree are not
     * kept.
     */
    final UniversalRecyclerView[] historyLists;
    private final Runnable hideCardFloat;
    /**
     * Callbacks registered by each open overflow menu so it can refresh when currency rates
     * arrive. Each menu removes its own entry on dismiss.
     */
    private HashSet<Runnable> updateRunnables;

    @Override
    public View createView(Context context) {
        final Context context1 = context;
        // Stop the animation, overscroll tracking and snap helper from a previous call before
        // their views are replaced. Attaching to null detaches the helper from the old list.
        cancelHistoryTabsAnimation();
        stopCardOverscrollTracking();
        if (headerSnapHelper != null) {
            headerSnapHelper.attachToRecyclerView(null);
        }
        cardShadowView = null;
        walletTopPanel = null;
        walletTopPanelContainer = null;
        historyLayout = null;
        historyPager = null;
        historyLists[0] = null;
        historyLists[1] = null;
        // A null collectibles list counts the same as an empty one.
        hasCollectibles = !(nftsList == null || nftsList.collectibles.isEmpty());
        // With no collectibles, history falls back to tab 0. Otherwise a pending request selects
        // tab 1, and without one the previously chosen tab is kept.
        if (!hasCollectibles) {
            tab = 0;
        } else if (pendingShowCollectibles) {
            tab = 1;
        }
        // The old sticker layer is disposed before the reference is dropped; a new one is created
        // further down.
        if (giftStickers != null) {
            giftStickers.dispose();
        }
        giftStickers = null;
        // The base view becomes the first child of the nested layout, and fragmentView is replaced
        // so the nested layout is what gets attached. Children added later draw above it in the
        // order they are added.
        View fragmentView = super.createView(context1);
        WalletNestedLayout nestedLayout = new WalletNestedLayout(context1);
        nestedLayout.addView(fragmentView, LayoutHelper.createFrame(-1, -1));
        this.fragmentView = nestedLayout;

        ThemeBind.backgroundColor(actionBar, Theme.key_windowBackgroundGray, getResourceProvider());
        actionBar.setCastShadows(false);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setClipChildren(false);
        actionBar.setClipToPadding(false);

        ActionBarMenu menu = actionBar.createMenu();

        scanItem = menu.addItem(2, R.drawable.scan_qr);
        scanItem.setOnClickListener(view -> openWalletQrScanner());

        // Every tap builds a fresh popup. Its swipeback page j holds the currency list inside a
        // scroll view 350 dp tall.
        menu.addItem(1, R.drawable.ic_ab_other).setOnClickListener(view -> {
            final GramWallet wallet = GramWallet.getInstance(currentAccount);

            ItemOptions i = ItemOptions.makeOptions(WalletActivity.this, view, true);
            i.translate(0, -AndroidUtilities.dp(48));
            i.setDimAlpha(0);
            i.setGravity(Gravity.RIGHT);
            final ItemOptions j = i.makeSwipeback();
            j.add(R.drawable.ic_ab_back, LocaleController.getString(R.string.WalletBack), () -> {
                i.closeSwipeback();
            });
            j.addGap();
            ScrollView scrollView = new ScrollView(context1);
            LinearLayout layout = new LinearLayout(context1);
            layout.setOrientation(LinearLayout.VERTICAL);
            scrollView.addView(layout);
            // Rebuilds the currency list from scratch each run, so it can be called again when
            // rates load. While rates are null it shows three loading placeholder rows instead.
            Runnable fillTopUp = () -> {
                layout.removeAllViews();

                String currentCurrency = wallet.currencies.getCurrency();
                TL_wallet.currencyRates rates = wallet.currencies.getCurrencies();
                if (rates == null) {
                    for (int i1 = 0; i1 < 3; ++i1) {
                        FlickerLoadingView loadingView = new FlickerLoadingView(WalletActivity.this.getContext(), WalletActivity.this.getResourceProvider());
                        loadingView.setIsSingleCell(true);
                        loadingView.setViewType(31);
                        layout.addView(loadingView, LayoutHelper.createLinear(200, LayoutHelper.WRAP_CONTENT));
                    }
                } else {
                    // Adds one row per rate and skips null entries. The current currency is
                    // checked and its subtext gets 42 dp of right padding. Tapping a row stores
                    // that currency and closes the whole popup, not just the page.
                    Utilities.Callback<TL_wallet.currencyRate> fillCurrencyEntry = e -> {
                        if (e == null) return;
                        ActionBarMenuSubItem button = new ActionBarMenuSubItem(WalletActivity.this.getContext(), 2, false, false, WalletActivity.this.resourceProvider);
                        button.setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
                        button.setText(e.currency);
                        // The translated title is preferred. TextUtils.isEmpty also treats null as
                        // empty, so a missing translation falls back to title.
                        button.setSubtext(!TextUtils.isEmpty(e.translatedTitle) ? e.translatedTitle : e.title);
                        boolean isCurrent = TextUtils.equals(currentCurrency, e.currency);
                        button.subtextView.setPadding(0, 0, AndroidUtilities.dp(isCurrent ? 42 : 0), 0);
                        button.setChecked(isCurrent);
                        button.setOnClickListener(_e -> {
                            wallet.currencies.setCurrency(e.currency);
                            i.dismiss();
                        });
                        layout.addView(button, LayoutHelper.createLinear(200, LayoutHelper.WRAP_CONTENT));
                    };

                    // Hint currencies come first. filledHints drops repeated codes among the hints
                    // and keeps them from appearing again in the full list. Example: hints [EUR,
                    // EUR, RUB] and rates [USD, EUR] give rows EUR, RUB, a gap, then USD.
                    ArrayList<TL_wallet.currencyRate> hints = wallet.currencies.getHintCurrencies();
                    HashSet<String> filledHints = new HashSet<>();
                    for (int i1 = 0; i1 < hints.size(); ++i1) {
                        TL_wallet.currencyRate currency = hints.get(i1);
                        if (currency != null && filledHints.add(currency.currency)) {
                            fillCurrencyEntry.run(currency);
                        }
                    }
                    // A gap separates the two sections only when at least one hint was added and
                    // the full rate list is non-empty.
                    if (!filledHints.isEmpty() && !rates.rates.isEmpty()) {
                        layout.addView(new ActionBarPopupWindow.GapView(WalletActivity.this.getContext(), WalletActivity.this.resourceProvider), LayoutHelper.createLinear(-1, 8));
                    }
                    for (int i1 = 0; i1 < rates.rates.size(); ++i1) {
                        TL_wallet.currencyRate currency = rates.rates.get(i1);
                        if (currency != null && !filledHints.contains(currency.currency)) {
                            fillCurrencyEntry.run(currency);
                        }
                    }
                }
            };
            j.addView(scrollView, LayoutHelper.createLinear(-1, 350));
            // Tapping the currency item rebuilds the list before opening the page, so the check
            // mark reflects the currency selected now.
            ActionBarMenuSubItem currencyItem = i
                .add(R.drawable.wallet_globe, LocaleController.getString(R.string.WalletCurrency), () -> {
                    fillTopUp.run();
                    i.openSwipeback(j);
                })
                .getLast();
            CharSequence currencyTitle = wallet.currencies.getCurrencyTitle();
            if (TextUtils.isEmpty(currencyTitle)) {
                // rates are not loaded yet: show a loading placeholder instead of the title
                currencyItem.setSubtext("USD");
                SpannableStringBuilder loading = new SpannableStringBuilder(LocaleController.getString(R.string.Loading));
                currencyTitle = loading;
                loading.setSpan(new LoadingSpan(currencyItem.subtextView, AndroidUtilities.dp(75)), 0, loading.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            currencyItem.setSubtext(currencyTitle);
            // One-element arrays let the lambdas read and write these values. availableCurrencies
            // records whether rates were already present when the menu opened.
            boolean[] availableCurrencies = new boolean[] { wallet.currencies.getCurrencies() != null };
            final Runnable[] updateRun = new Runnable[] { null };
            // Acts only once: the first time rates become non-null after the menu opened without
            // them. It then sets the real subtext and refills the list, and later calls do
            // nothing.
            updateRun[0] = () -> {
                if (wallet.currencies.getCurrencies() != null && !availableCurrencies[0]) {
                    currencyItem.setSubtext(wallet.currencies.getCurrencyTitle());
                    fillTopUp.run();
                    availableCurrencies[0] = true;
                }
            };
            // The set keeps this callback, and through it the popup's views, until the dismiss
            // handler below removes it.
            WalletActivity.this.updateRunnables.add(updateRun[0]);
            // Filled right away so the swipeback page already has content before the currency item
            // is tapped.
            fillTopUp.run();
            i
                .add(R.drawable.wallet_lock, LocaleController.getString(R.string.Passcode), () -> {
                    i.dismiss();
                    WalletActivity.this.presentFragment(PasscodeActivity.determineOpenFragment());
                })
                .add(R.drawable.wallet_key, LocaleController.getString(R.string.WalletKeysAndBackup), () -> {
                    i.dismiss();
                    WalletActivity.this.presentFragment(new WalletKeysBackupFragment());
                })
                .addIf(!wallet.tonConnect.sessions.isEmpty(), R.drawable.wallet_apps, LocaleController.getString(R.string.WalletConnectedApps), () -> {
                    i.dismiss();
                    WalletActivity.this.presentFragment(new WalletTonConnectSessionsFragment());
                })
                .addGap()
                .add(R.drawable.wallet_help, LocaleController.getString(R.string.WalletWhatIsWallet), () -> {
                    i.dismiss();
                    WalletActivity.openWalletHowItWorksAlert(WalletActivity.this.getContext(), WalletActivity.this.getResourceProvider());
                });
            i.setOnDismiss(() -> {
                WalletActivity.this.updateRunnables.remove(updateRun[0]);
            });
            i.show();
        });

        // The container's height follows the panel's animated height plus 4 dp bottom padding,
        // rounded up, instead of the child's measured height. This lets the container resize with
        // the panel animation.
        walletTopPanelContainer = new FrameLayout(context1) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(getMeasuredWidth(), (int) Math.ceil(walletTopPanel.getAnimatedHeightWithPadding(AndroidUtilities.dp(4))));
            }
        };
        walletTopPanelContainer.setClipToPadding(false);
        walletTopPanelContainer.setClipChildren(false);
        walletTopPanelContainer.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(4));
        // The rounded white background is drawn behind the children. Its color is re-read on every
        // draw so theme changes show up.
        walletTopPanel = new DialogsActivityTopPanelLayout(context1) {
            private final ShapeDrawable solidBackground = Theme.createRoundRectDrawable(AndroidUtilities.dp(22), WalletActivity.this.getThemedColor(Theme.key_windowBackgroundWhite));
            @Override
            protected void dispatchDraw(@NonNull Canvas canvas) {
                // The background height comes from getMetadata().OooO(), rounded up, and its alpha
                // from getMetadata().OooOO0() scaled by 255. When the rounded height is not
                // positive, no background is drawn.
                int solidHeight = (int) Math.ceil(getMetadata().OooO());
                if (solidHeight > 0) {
                    solidBackground.getPaint().setColor(WalletActivity.this.getThemedColor(Theme.key_windowBackgroundWhite));
                    solidBackground.setBounds(0, 0, getWidth(), solidHeight);
                    solidBackground.setAlpha((int) (getMetadata().OooOO0() * 255f));
                    solidBackground.draw(canvas);
                }
                super.dispatchDraw(canvas);
            }
        };
        walletTopPanel.setDefaultRadiusDp(22);
        // Work is posted so it runs outside the height callback, and skipped once the container is
        // detached. If the list cannot scroll up, it is pinned to the first item at offset 0
        // before the container is re-measured.
        walletTopPanel.setOnAnimatedHeightChangedListener(() -> walletTopPanelContainer.post(() -> {
            if (!walletTopPanelContainer.isAttachedToWindow()) return;
            if (!listView.canScrollVertically(-1)) {
                listView.layoutManager.scrollToPositionWithOffset(0, 0);
            }
            walletTopPanelContainer.requestLayout();
        }));
        waltButtonText = new TextView(context1);
        waltButtonText.setText(LocaleController.getString(R.string.WalletWaltFunds));
        // The three notice rows open, in order: the walt URL in a browser, the keys and backup
        // screen, and the TON intro screen.
        waltButton = createWalletNoticeRow(waltButtonText, () -> {
            Browser.openUrl(getContext(), GramWallet.getInstance(currentAccount).getWaltUrl());
        });
        oldWalletsButton = createWalletNoticeRow(oldWalletsButtonText = new TextView(context1), () -> {
            presentFragment(new WalletKeysBackupFragment());
        });
        gramEarningsButton = createWalletNoticeRow(gramEarningsButtonText = new TextView(context1), () -> {
            presentFragment(new TONIntroActivity());
        });
        walletTopPanelContainer.addView(walletTopPanel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        // The terms text starts hidden, with alpha 0 and termsVisible false. It sits over the base
        // view at the bottom, with 12 dp side margins and a 24 dp bottom margin.
        tosText = new LinkSpanDrawable.LinksTextView(context1);
        termsVisible = false;
        tosText.setAlpha(0f);
        ThemeBind.textColor(tosText, Theme.key_windowBackgroundWhiteGrayText2, resourceProvider);
        tosText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tosText.setGravity(Gravity.CENTER);
        tosText.setText(themedSingleLink(LocaleController.getString(R.string.WalletTermsOfService), Theme.key_chat_messageLinkIn, resourceProvider, () -> Browser.openUrlInSystemBrowser(context1, LocaleController.getString(R.string.TermsOfServiceUrl))));
        tosText.setVisibility(View.INVISIBLE);
        if (fragmentView instanceof FrameLayout) {
            ((FrameLayout) fragmentView).addView(tosText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 12, 0, 12, 24));
        }
        // Measures tosText itself at the width minus 24 dp (its two side margins) and takes that
        // height plus 36 dp, so the list reserves room matching the overlaid text. At density 3, a
        // 1080 px width measures the text at 1008 px, and a 100 px text height gives 208 px.
        tosSpacer = new View(context1) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                tosText.measure(
                        MeasureSpec.makeMeasureSpec(Math.max(0, width - AndroidUtilities.dp(24)), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                );
                setMeasuredDimension(width, tosText.getMeasuredHeight() + AndroidUtilities.dp(36));
            }
        };
        // The spacer only takes up room, so accessibility services skip it.
        tosSpacer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        protectAccountContainer = new FrameLayout(context1);
        protectAccountButton = new FrameLayout(context1);
        ThemeBind.selectorBackground(protectAccountButton,
                Theme.createRadSelectorDrawable(getThemedColor(Theme.key_windowBackgroundWhite), Theme.blendOver(getThemedColor(Theme.key_windowBackgroundWhite), getThemedColor(Theme.key_listSelector)), 16, 16),
                ThemeBind.of(Theme.key_windowBackgroundWhite),
                ThemeBind.blendOver(Theme.key_windowBackgroundWhite, Theme.key_listSelector), getResourceProvider());
        protectAccountContainer.addView(protectAccountButton, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.FILL_HORIZONTAL, 12, 0, 12, 12));
        ImageView shieldView = new ImageView(context1);

        float rr = AndroidUtilities.dpf2(10);
        // Eight radii give x and y values for all four corners. The shader factory builds a new
        // vertical red gradient for whatever size the drawable is given.
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[]{rr, rr, rr, rr, rr, rr, rr, rr}, null, null));
        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, 0, height, IconBackgroundColors.RED.top, IconBackgroundColors.RED.bottom, Shader.TileMode.CLAMP);
            }
        });
        shieldView.setBackground(drawable);
        shieldView.setScaleType(ImageView.ScaleType.CENTER);
        shieldView.setImageResource(R.drawable.wallet_protect);
        protectAccountButton.addView(shieldView, LayoutHelper.createFrame(28, 28, Gravity.LEFT | Gravity.CENTER_VERTICAL, 14, 11, 16, 11));
        TextView protectAccountText = new TextView(context1);
        ThemeBind.textColor(protectAccountText, Theme.key_text_RedBold, resourceProvider);
        protectAccountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        protectAccountText.setText(LocaleController.getString(R.string.WalletProtectAccount));
        protectAccountButton.addView(protectAccountText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 58, 0, 32, 0));
        // Opens two-step verification setup.
        protectAccountButton.setOnClickListener(view -> {
            presentFragment(new TwoStepVerificationSetupActivity(6, null));
        });
        ScaleStateListAnimator.apply(protectAccountButton, .02f, 1.2f);

        // A 56 dp strip at the bottom of the action bar, inset 64 dp from the left and 96 dp from
        // the right. actionBarBalanceAnchor is a 1×1 marker at its left edge, centered vertically.
        actionBarBalance = new FrameLayout(context1);
        actionBarBalance.setClipChildren(false);
        actionBarBalance.setClipToPadding(false);
        actionBar.addView(actionBarBalance, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 56, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 64, 0, 96, 0));
        actionBarBalanceAnchor = new View(context1);
        actionBarBalance.addView(actionBarBalanceAnchor, LayoutHelper.createFrame(1, 1, Gravity.CENTER_VERTICAL | Gravity.LEFT));

        // Transition state is cleared because balanceLayout will come from a newly created card.
        balanceInOverlay = false;
        balanceReturningToCard = false;
        balanceCardBounds.setEmpty();
        balanceDrawTransform.reset();

        balanceOverlay = new FrameLayout(context1) {
            @Override
            protected void dispatchDraw(@NonNull Canvas canvas) {
                // Draws balanceLayout itself, under balanceDrawTransform, only while the balance
                // is in or returning from the overlay and balanceLayout's parent is the action
                // bar. Otherwise this behaves as a plain FrameLayout.
                if ((!balanceInOverlay && !balanceReturningToCard) || balanceLayout == null || balanceLayout.getParent() != actionBar) {
                    super.dispatchDraw(canvas);
                    return;
                }

                int saveCount = canvas.getSaveCount();
                canvas.concat(balanceDrawTransform);
                balanceLayout.draw(canvas);
                canvas.restoreToCount(saveCount);

                super.dispatchDraw(canvas);
            }
        };
        balanceOverlay.setClipChildren(false);
        balanceOverlay.setClipToPadding(false);

        card = new WalletCardComponent(context1) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A spec of size 0 and mode 0 is UNSPECIFIED, so the card first measures at its
                // natural height for the given width.
                int autoHeightSpec = MeasureSpec.makeMeasureSpec(0, 0);
                super.onMeasure(widthMeasureSpec, autoHeightSpec);
                if (maxCardHeight <= 0 || getMeasuredHeight() <= maxCardHeight) return;

                // shrink the width proportionally so the card fits into maxCardHeight
                int paddings = getPaddingLeft() + getPaddingRight();
                int verticalPaddings = getPaddingTop() + getPaddingBottom();
                // Math.max(1, …) avoids dividing by zero. Example: measured height 520 with 20 px
                // vertical padding and a 420 limit gives 400/500 = 0.8. A 1000 px width with 40 px
                // horizontal padding becomes 40 + 768 = 808 px, and the card is measured again at
                // that exact width.
                float fitScale = Math.max(0, maxCardHeight - verticalPaddings) / (float) Math.max(1, getMeasuredHeight() - verticalPaddings);
                int contentWidth = getMeasuredWidth() - paddings;
                int fittedWidth = paddings + (int) (contentWidth * fitScale);
                super.onMeasure(
                    MeasureSpec.makeMeasureSpec(fittedWidth, MeasureSpec.EXACTLY),
                    autoHeightSpec
                );
            }

            @Override
            public void setStickerStyle(float[] params) {
                super.setStickerStyle(params);
                updateBalanceTransitionColors(balanceTransitionProgress);
                updateButtonColors(params);
            }
        };
        card.setDiamondOnCard(true);
        // Tapping the card opens the same QR alert as Add Funds.
        card.setCardOnClickListener(view -> openWalletQRAlert(WalletActivity.this.getContext(), currentAccount, getResourceProvider()));
        listView.addEdgeEffectListener(cardOverscrollListener);
        // Stands in for the card inside the list. It measures the card at the given width with
        // unspecified height and takes that height, so list content below starts under the card in
        // cardLayer.
        cardShadowView = new View(context1) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                card.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), card.getMeasuredHeight());
            }
        };
        cardShadowView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // The card lives in its own non-clipping layer above the list, not inside it. The sticker
        // layer added later draws above the card.
        cardLayer = new FrameLayout(context1);
        cardLayer.setClipChildren(false);
        cardLayer.setClipToPadding(false);
        cardLayer.addView(card, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        nestedLayout.addView(cardLayer, LayoutHelper.createFrame(-1, -1));
        listView.setClipChildren(false);
        listView.setClipToPadding(false);

        // The balance views belong to the card. Taking references here lets the overlay and
        // transition code move and recolor them.
        balanceLayout = card.getBalanceLayout();
        balanceView = card.getBalanceView();
        usdBalanceView = card.getUsdBalanceView();
        card.setCardHolder(UserObject.getUserName(getUserConfig().getCurrentUser()).toUpperCase());

        searchButtonsCollapse = 0f;
        buttonsContainer = new LinearLayout(context1) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * (1f - searchButtonsCollapse)));
            }
        };
        buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonsContainer.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        // Both buttons have weight 1 with 4 dp inner margins, so they split the width equally with
        // an 8 dp gap.
        addFundsButton = new ButtonWithCounterView(context1, resourceProvider).setRound();
        addFundsButton.setText(LocaleController.getString(R.string.WalletAddFunds));
        buttonsContainer.addView(addFundsButton, LayoutHelper.createLinear(0, 48, 1f, 0, 0, 4, 0));
        addFundsButton.setOnClickListener(view -> openWalletQRAlert(getContext(), currentAccount, getResourceProvider()));
        sendButton = new ButtonWithCounterView(context1, resourceProvider).setRound();
        sendButton.setText(LocaleController.getString(R.string.WalletSend));
        // Enabled state is read once, here, from the wallet.
        sendButton.setEnabled(GramWallet.getInstance(currentAccount).canSend());
        sendButton.setOnClickListener(view -> {
            final GramWallet wallet = GramWallet.getInstance(currentAccount);
            // The loading flag guards against repeat taps while the backup check is running, and
            // it is cleared before the result is handled.
            if (sendButton.isLoading()) return;
            sendButton.setLoading(true);
            wallet.makeSureSecretPhraseBackedUpLocally(false, false, error -> {
                sendButton.setLoading(false);
                // A NO_LOCAL_BACKUP error, in any letter case, opens import tied to the wallet's
                // public key. Any other non-null error shows a bulletin, and null opens the send
                // flow.
                if ("NO_LOCAL_BACKUP".equalsIgnoreCase(error)) {
                    presentFragment(
                        new WalletImportFragment()
                            .setMatchPublicKey(wallet.getPublicKey())
                    );
                } else if (error != null) {
                    BulletinFactory.of(WalletActivity.this).showForError(error);
                } else {
                    presentFragment(new WalletSendSelectSender());
                }
            });
        });
        buttonsContainer.addView(sendButton, LayoutHelper.createLinear(0, 48, 1f, 4, 0, 0, 0));
        // Initial button colors come from the card's current sticker style, before any style
        // change fires.
        updateButtonColors(card.getStickerStyle());

        // Assigned before the history layout is built. Loading starts only at the end of
        // createView.
        transactionsList = GramWallet.getInstance(currentAccount).getTransactions();

        listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        // showCardFor forwards its hold time, and bringCard uses 0. A floating card counts as
        // shown even when it is off screen. A finished drag cancels any pending hide before
        // scheduling a new one 1650 ms later, so only one is ever queued.
        giftStickers = new WalletGiftStickers(this, this.card, new WalletGiftStickers.Host() {
            @Override public void showCardFor(long holdMs) {
                WalletActivity.this.showCardForStickers(holdMs);
            }
            @Override public void bringCard() {
                WalletActivity.this.showCardForStickers(0);
            }
            @Override public boolean isCardShown() {
                return cardFloatTarget > 0f || isCardOnScreen();
            }
            @Override public void cancelChildTouches() {
                nestedLayout.cancelChildTouches();
            }
            @Override public void onDragFinished() {
                if (cardFloatTarget > 0f) {
                    AndroidUtilities.cancelRunOnUIThread(hideCardFloat);
                    AndroidUtilities.runOnUIThread(hideCardFloat, 1650);
                }
            }
        });
        nestedLayout.addView(giftStickers, LayoutHelper.createFrame(-1, -1));

        createHistoryLayout(context1);

        // When a drag starts, the search keyboard is dismissed. Only drag-driven movement is
        // reported to the snap helper, while every scroll, including flings, repositions the
        // balance.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && historySearchTabs != null) {
                    historySearchTabs.dismissKeyboard();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0 && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (headerSnapHelper != null) {
                        headerSnapHelper.onUserScroll();
                    }
                }
                updateBalancePosition();
            }
        });

        // The adapter draws no background of its own and is refreshed without animation.
        listView.adapter.setApplyBackground(false);
        listView.adapter.update(false);

        // A new snap helper attaches only after the adapter has content, replacing the one
        // detached at the start.
        headerSnapHelper = new WalletHeaderSnapHelper();
        headerSnapHelper.attachToRecyclerView(listView);

        // The overlay attach and balance positioning are posted so they run after the action bar
        // and list have been laid out.
        update();
        transactionsList.load();
        actionBar.post(this::attachBalanceOverlay);
        listView.post(this::updateBalancePosition);

        // Returns the nested layout rather than the base view from super.
        return this.fragmentView;
    }
}

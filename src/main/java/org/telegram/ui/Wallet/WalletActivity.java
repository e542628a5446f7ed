package org.telegram.ui.Wallet;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.AndroidUtilities.dpf2;
import static org.telegram.messenger.LocaleController.formatSpannable;
import static org.telegram.messenger.LocaleController.getString;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashSet;
import java.util.Locale;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.ColoredImageSpan;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.DialogsActivityTopPanelLayout;
import org.telegram.ui.Components.EdgeEffectTrackerFactory;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LinkSpanDrawable;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.Components.ViewPagerFixed;
import org.telegram.ui.QrShare.QrScanOverlay;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import com.lanmerex.common.MainEntranceHelper;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import org.telegram.messenger.Emoji;
import org.telegram.messenger.ImageLocation;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.MessageDrawable;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.AnimatedColor;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.IconBackgroundColors;
import org.telegram.ui.Components.ItemOptions;
import org.telegram.ui.Components.LoadingSpan;
import org.telegram.ui.Components.ScaleStateListAnimator;
import org.telegram.ui.Components.TableView;
import org.telegram.ui.Components.TextStyleSpan;
import org.telegram.ui.Components.spoilers.SpoilersTextView;
import org.telegram.ui.Stories.UploadingDotsSpannable;
import org.telegram.ui.Stories.recorder.HintView2;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.style.ClickableSpan;
import android.view.ViewParent;
import java.math.BigDecimal;
import java.util.List;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import org.telegram.messenger.TypefaceBuilderFactory;
import org.telegram.messenger.TypefaceBuilderOutline;
import org.telegram.ui.Components.ForegroundColorSpanThemable;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.QrShare.QrCodeLayer;
import android.widget.ScrollView;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.tl.TL_toncenter;
import org.telegram.ui.ActionBar.BottomSheet;
import android.Manifest;
import android.content.pm.PackageManager;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LinkManager;
import org.telegram.tgnet.tl.TL_account;
import androidx.core.graphics.ColorUtils;
import org.telegram.ui.Stars.StarsController;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuSubItem;
import org.telegram.ui.ActionBar.ActionBarPopupWindow;
import org.telegram.ui.Components.FlickerLoadingView;
import org.telegram.ui.PasscodeActivity;
import org.telegram.ui.TON.TONIntroActivity;
import org.telegram.ui.TwoStepVerificationSetupActivity;
import android.content.Intent;
import java.util.Iterator;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.tgnet.tl.TL_stars;
import org.telegram.ui.Stars.StarGiftSheet;
import android.graphics.Paint;
import android.graphics.drawable.InsetDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import androidx.recyclerview.widget.SnapHelper;
import org.telegram.ui.Components.Bulletin;
import org.telegram.ui.Components.RecyclerListView;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.SystemClock;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import org.telegram.ui.Components.SizeNotifierFrameLayout;
import android.graphics.PathMeasure;
import android.view.animation.LinearInterpolator;
import org.telegram.ui.Components.AnimatedFloat;

/*
 * The wallet screen. Its parts, once kept in separate files:
 *
 * Runs the wallet screen: a balance card that can float up and down, a balance overlay placed
 * inside the action bar, and a two-page history pager with transactions and collectibles.
 * `animateCardFloat` drives `cardFloat` toward 0 or 1 and calls `updateBalancePosition` on every
 * frame. `createHistoryLayout` builds the pager. Each page's list is stored in `historyLists`, and
 * `tab` and `collectibleQuery` are shared state that the pager, the search tabs and the NFT
 * loading all read and write. `onNftsChanged` reacts to changes in `nftsList` by syncing the gift
 * stickers, updating `hasCollectibles`, and refreshing the history.
 *
 * Builds the scrollable content of a bottom sheet that shows one wallet transaction. The same view
 * tree also serves as the send confirmation screen when a send callback is supplied. Mutable state
 * lives in one-element arrays so that many lambdas can share and replace it: the newest
 * transaction, the edited comment and its encryption flag, the fee text view, and the sheet
 * itself. A single update callback redraws the amount header and rebuilds the info table from
 * whatever transaction it is given. It runs once at build time, again each time the view is
 * attached, and again whenever a wallet notification brings a matching transaction. The attach and
 * detach listener keeps the notification observers and the dismiss callback tied to the view's
 * lifetime on screen.
 *
 * Builds pieces of a wallet screen: notice rows in a top panel, a two-page history pager with a
 * transactions list and a collectibles list, and helpers that format addresses, amounts and fees
 * as styled text. The fill methods turn the state of `transactionsList` and `nftsList` into
 * adapter items, adding flicker placeholders while data is pending. The loadMore methods request
 * the next page once the matching list is scrolled near its end. Static helpers check wallet QR
 * links, build the QR code and run fee emulation for a transfer, writing results back through
 * one-element arrays the caller owns.
 *
 * Static helpers for wallet screens: a bottom sheet for one collectible, a flow that buys currency
 * through an onramp provider, and a way to open a transaction in a block explorer. The collectible
 * sheet builds its whole view tree first, then attaches listeners by child position, then shows
 * itself. The onramp flow waits for the wallet to be ready, then chains two network requests whose
 * callbacks run on the UI thread. Every onramp outcome reaches the caller through whenDone: null
 * on success, an error code string otherwise.
 *
 * Builds the wallet's modal bottom sheets and opens its QR scanner. Three static builders each
 * assemble their own view tree and show a BottomSheet: an intro about first grams, an explainer of
 * how the wallet works, and a receive sheet that shows the account's address as a QR code next to
 * a buy button. The instance method opens a camera overlay from scanItem and keeps only scans that
 * parse as wallet links. A link with a username goes to a send-amount screen for the resolved
 * user; any other link goes to LinkManager. scanOverlay is the shared state that keeps a single
 * overlay open; the overlay's close callback clears it.
 *
 * Drives a wallet screen built from a card showing the balance, a send button and a paged history
 * of transactions and collectibles. The balance text can be moved off the card into an overlay
 * view. There a matrix is rebuilt from the card's front-face transform, blended toward an anchor
 * in the action bar by `balanceTransitionProgress`. History tabs grow or shrink with an animator
 * depending on whether collectibles exist, and learn cells take the place of history when the
 * wallet has nothing to list. Card floating and overscroll tilt are driven by edge-effect
 * callbacks and runnables posted on the list view.
 *
 * Runs a wallet screen whose list holds a balance card. As the list scrolls, the card shrinks,
 * tilts and fades, and the balance text moves into an overlay by the action bar, shifting from
 * card colours to theme colours. updateBalancePosition works out the shared progress fields that
 * updateCardTilt and updateBalanceTransitionColors then read; it also drives a floating card mode
 * set by cardFloat and cardFloatTarget. updateHistory switches the list between learn cells and
 * paged history and refreshes each page. Notices in the top panel show large earlier-wallet and
 * earnings balances, and two static helpers turn scanned QR text into a Uri and a username.
 *
 * Builds the wallet screen. The base fragment's list view is wrapped in a WalletNestedLayout, and
 * a card layer and a gift-sticker layer are stacked above it. The action bar gets a QR scan item
 * and an overflow menu for currency, passcode, keys, connected apps and help. Each call first
 * stops or discards what an earlier call left behind, so createView can safely run again on the
 * same instance. The card's balance views are later drawn inside the action bar through
 * balanceDrawTransform, and posted callbacks set the balance position once layout has run.
 *
 * Drives the wallet screen: a top panel, the card, the action buttons, and then either
 * introductory learn cells or a paged history of transactions and collectibles. onFragmentCreate
 * subscribes to wallet, star-balance, transaction and two-step-password notifications, subscribes
 * to the collectibles list and starts the wallet listener; onFragmentDestroy undoes each of these.
 * Incoming notifications call update(), updateHistory() or the password helpers, and fillItems
 * rebuilds the adapter rows from the current state. The tab and pendingShowCollectibles fields let
 * callers pick a history page before that page can be shown.
 *
 * Shows the wallet screen's scroll snapping and opens the detail sheet for a single wallet
 * transaction. WalletHeaderSnapHelper watches touches the owner forwards to it and decides whether
 * a gesture is vertical. It then snaps the outer list to its first or last item, either from a
 * fast fling or once all scrolling stops, and only while a history pager is attached.
 * openTransactionSheet sends unique gift transactions to StarGiftSheet. Otherwise it builds either
 * a swipeable pager over a copy of the loaded history or one content view with decryption
 * callbacks, and wraps that in a NewBottomSheet. In pager mode the sheet's own background is
 * replaced by a view that paints under each transformed page.
 *
 * Builds parts of a wallet screen: a container that chains nested scrolling between the fragment's
 * main list and an inner history list, a gradient sheet background with rounded top corners, a QR
 * card that flips to show the address, and a text span whose color can change. WalletNestedLayout
 * reads and writes the fragment's fields. On measure it stores maxCardHeight and asks the card and
 * its shadow to lay out again. It sends touches to giftStickers first, then to headerSnapHelper,
 * and passes leftover scroll between listView and the current history list through scrollList. The
 * forwardingScroll flag stops the nested-scroll callbacks that a forwarded scroll raises from
 * being forwarded again. On the QR card, the copy action runs an outside callback and then flips
 * the card to its address side.
 *
 * Reusable widgets for the wallet screen, all independent of one another: an informational list
 * cell with an icon, heading and body text that is registered as a UItem factory; a link span that
 * takes its colour from the theme; a row of pill tabs with an animated highlight; a view that
 * scrolls address text around a rounded rectangle; and a view that assembles a QR code shortly
 * after it is attached. The themed views read their colours through the supplied resources
 * provider in updateColors, so they pick up theme changes only when that method runs again.
 */
public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int CAMERA_PERMISSION_REQUEST_CODE = 44;

    private static final int WALLET_BLUE = -15556886;

    private static final int WALLET_BLUE_LIGHT = -12207881;

    private static final int WALLET_SHEET_BLUE = -16216082;

    private static Typeface walletAddressTypeface;

    /**
     * Indexed by page number, `TAB_TRANSACTIONS` or `TAB_COLLECTIBLES`. An entry stays null until
     * the pager's `createView` builds that page, so every reader checks for null first.
     */
    final UniversalRecyclerView[] historyLists = new UniversalRecyclerView[2];


    /**
     * A span whose color can change after it is attached. Because it implements
     * `UpdateAppearance`, a color change only needs a redraw, not a new text layout. The
     * constructor is private, so only `WalletActivity` creates instances.
     */
    public static class BalanceLabelSpan extends CharacterStyle implements UpdateAppearance {
        private int color;

        public void setColor(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // Overrides only the paint color for the spanned range; typeface and size come from
            // the surrounding text.
            tp.setColor(color);
        }

        private BalanceLabelSpan(int color) {
            this.color = color;
        }
    }


    private Runnable cancelListen;


    @Nullable
    private QrScanOverlay scanOverlay;

    private View scanItem;


    private FrameLayout actionBarBalance;

    private View actionBarBalanceAnchor;

    private FrameLayout balanceOverlay;

    private AnimatedTextView balanceView;

    private AnimatedTextView usdBalanceView;

    private FrameLayout cardLayer;

    WalletCardComponent card;

    int cardItemPosition;

    private View cardShadowView;

    private ButtonWithCounterView sendButton;

    private ButtonWithCounterView addFundsButton;

    private LinearLayout buttonsContainer;

    private int buttonColor;


    LinearLayout balanceLayout;

    boolean balanceInOverlay;

    boolean balanceReturningToCard;

    private boolean loadedPassword;

    private boolean hasPassword;

    private float cardFloat;

    private float cardFloatTarget;

    private float cardCollapseProgress;

    private float balanceTransitionProgress;

    private float historyTabsVisibility;

    private float searchButtonsCollapse;

    private ValueAnimator cardFloatAnimator;

    private ValueAnimator historyTabsAnimator;

    /**
     * Cancelled at the start of every `animateCardFloat` call, so a delayed hide that is still
     * pending cannot undo a newer float request.
     */
    private final Runnable hideCardFloat = () -> animateCardFloat(false);

    private CharSequence[] cachedLoading = new CharSequence[2];

    private CharSequence gramIcon;

    private ColoredImageSpan balanceGramIconSpan;

    private BalanceLabelSpan balanceGramLabelSpan;

    private final Rect balanceCardBounds = new Rect();

    private final Matrix balanceFaceTransform = new Matrix();

    final Matrix balanceDrawTransform = new Matrix();

    private final Matrix nextBalanceDrawTransform = new Matrix();

    private final float[] balanceLocalCorners = new float[8];

    private final float[] balanceProjectedCorners = new float[8];

    private final float[] balanceTransitionCorners = new float[8];

    private final int[] balanceTargetLocation = new int[2];

    private final int[] balanceOverlayLocation = new int[2];

    private final int[] cardListLocation = new int[2];

    private final int[] cardLayerLocation = new int[2];

    private int maxCardHeight;

    private WalletHeaderSnapHelper headerSnapHelper;

    private LinearLayout historyLayout;

    WalletSearchTabs historySearchTabs;

    private FrameLayout historyTabsContainer;

    private ViewPagerFixed historyPager;

    private ViewPagerFixed.TabsView historyTabs;

    private DialogsActivityTopPanelLayout walletTopPanel;

    private FrameLayout walletTopPanelContainer;

    private WalletGiftStickers giftStickers;


    private FrameLayout gramEarningsButton;

    private TextView gramEarningsButtonText;

    private FrameLayout oldWalletsButton;

    private TextView oldWalletsButtonText;

    private FrameLayout waltButton;

    private TextView waltButtonText;

    private FrameLayout protectAccountButton;

    private FrameLayout protectAccountContainer;

    private View tosSpacer;

    private LinkSpanDrawable.LinksTextView tosText;

    private boolean showingLearnCells;

    private boolean termsVisible;

    private boolean topOverscrollVisible;


    private GramWallet.TransactionsList transactionsList;

    private GramWallet.CollectiblesList nftsList;

    boolean hasCollectibles;

    private boolean pendingShowCollectibles;


    private static final int TAB_TRANSACTIONS = 0;

    private static final int TAB_COLLECTIBLES = 1;

    private static final int RETRY_NFTS = -10001;

    /**
     * Selected history page: 0 is transactions and 1 is collectibles, the same indexes used for
     * `historyLists`.
     */
    private int tab = 0;

    /**
     * Holds the search text trimmed and lowercased with `Locale.ROOT`, for example " Foo " becomes
     * "foo". Rebuilding the history layout resets it to empty.
     */
    private String collectibleQuery = "";

    private HashSet<Runnable> updateRunnables = new HashSet<>();


    // Keeps re-applying the card tilt every frame while the top overscroll is visible
    private final Runnable updateCardOverscrollTilt = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself once per frame through `postOnAnimation` for as long as
            // `topOverscrollVisible` stays true. The last run after the flag clears applies a
            // final tilt and then stops the loop.
            if (listView != null && card != null) {
                updateCardTilt();
                if (topOverscrollVisible) {
                    listView.postOnAnimation(this);
                }
            }
        }
    };

    private final EdgeEffectTrackerFactory.OnEdgeEffectListener cardOverscrollListener;

    private final Runnable onNftsChanged;


    public WalletActivity() {
        cardOverscrollListener = (edge, visible) -> {
            // Only edges 1 and 3 affect the tilt. Pending callbacks are removed before the direct
            // run so that only one per-frame loop is ever queued.
            if (edge == 1 || edge == 3) {
                if (listView != null) {
                    topOverscrollVisible = visible;
                    listView.removeCallbacks(updateCardOverscrollTilt);
                    updateCardOverscrollTilt.run();
                }
            }
        };
        // Called when the NFT list changes. The order matters: sync the stickers, update
        // `hasCollectibles` only on an actual change, satisfy a pending request to show
        // collectibles once the list is non-empty, then refresh the history if the list view and
        // its adapter exist.
        onNftsChanged = () -> {
            if (giftStickers != null && nftsList != null) {
                giftStickers.sync(nftsList);
            }
            // This is false both when no list is loaded and when the loaded list is empty.
            boolean has = nftsList != null && !nftsList.collectibles.isEmpty();
            if (hasCollectibles != has) {
                setHasCollectibles(has);
            }
            if (has && pendingShowCollectibles) {
                showCollectibles();
            }
            if (listView != null && listView.adapter != null) {
                updateHistory(true);
            }
        };
    }


    /**
     * The target is 1 for up and 0 for down. Repeating a call with the same target returns early,
     * so the animation is not restarted. Each new animation starts from the current `cardFloat`.
     * For example, if the card is at 0.4 while rising and a down request arrives, it animates from
     * 0.4 to 0 over 120 ms.
     */
    private void animateCardFloat(boolean up) {
        AndroidUtilities.cancelRunOnUIThread(hideCardFloat);
        float target = up ? 1f : 0f;
        if (cardFloatTarget == target) {
            return;
        }
        cardFloatTarget = target;
        if (cardFloatAnimator != null) {
            cardFloatAnimator.cancel();
        }
        // Refreshes the position once with the new target before the first animation frame
        // arrives.
        updateBalancePosition();
        cardFloatAnimator = ValueAnimator.ofFloat(cardFloat, target);
        // Floating up is slower (260 ms) and uses an ease-out curve. Settling back down is quicker
        // (120 ms) with a standard ease curve.
        cardFloatAnimator.setDuration(up ? 260 : 120);
        cardFloatAnimator.setInterpolator(up ? new CubicBezierInterpolator(0.05, 0.7, 0.1, 1.0) : new CubicBezierInterpolator(0.4, 0.0, 0.2, 1.0));
        cardFloatAnimator.addUpdateListener(a -> {
            cardFloat = (float) a.getAnimatedValue();
            updateBalancePosition();
        });
        cardFloatAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Cancelling an older animator still fires its `onAnimationEnd`. This identity
                // check stops that late callback from clearing the field after a newer animator
                // has replaced it.
                if (cardFloatAnimator == animation) {
                    cardFloatAnimator = null;
                }
            }
        });
        cardFloatAnimator.start();
    }


    /**
     * Does nothing unless the overlay exists and the action bar sits inside a `ViewGroup`. It
     * re-adds the overlay only when its parent is not already the action bar, so calling it more
     * than once is harmless.
     */
    private void attachBalanceOverlay() {
        if (balanceOverlay == null || actionBar == null || !(actionBar.getParent() instanceof ViewGroup)) {
            return;
        }

        ViewGroup parent = (ViewGroup) actionBar.getParent();
        // Turns off clipping on the action bar's parent, so content drawn outside the action bar's
        // bounds stays visible.
        parent.setClipChildren(false);
        parent.setClipToPadding(false);

        if (balanceOverlay.getParent() != actionBar) {
            AndroidUtilities.removeFromParent(balanceOverlay);
            actionBar.addView(balanceOverlay, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }

        // The order matters. The overlay goes above the action bar's other children first, then
        // the action bar goes above its siblings.
        balanceOverlay.bringToFront();
        actionBar.bringToFront();
        // Posted so the position is computed after the layout pass that the `addView` call
        // triggers.
        balanceOverlay.post(this::updateBalancePosition);
    }


    private void cancelHistoryTabsAnimation() {
        if (historyTabsAnimator == null) {
            return;
        }
        // The field is cleared before `cancel()` because cancelling runs end callbacks
        // synchronously. Any callback that compares against `historyTabsAnimator` then sees that
        // this animator is no longer current.
        ValueAnimator animator = historyTabsAnimator;
        historyTabsAnimator = null;
        animator.cancel();
    }


    private void createHistoryLayout(Context context) {
        collectibleQuery = "";
        // The empty override stops a parent's pressed state from spreading into the pager and list
        // items.
        historyLayout = new LinearLayout(context) {
            @Override
            public void dispatchSetPressed(boolean pressed) {
            }
        };
        historyLayout.setOrientation(LinearLayout.VERTICAL);
        ThemeBind.backgroundColor(historyLayout, Theme.key_windowBackgroundGray, getResourceProvider());

        historyPager = new ViewPagerFixed(context, resourceProvider) {
            @Override
            public void onTabAnimationUpdate(boolean manual) {
                updateSearchButtonVisibility();
                if (giftStickers != null) {
                    giftStickers.wakeHint();
                }
            }

            @Override
            public void onTabPageSelected(int page) {
                tab = page;
                // Leaving the collectibles page closes the search, because the search only filters
                // collectibles.
                if (page != TAB_COLLECTIBLES && historySearchTabs != null) {
                    historySearchTabs.setOpen(false);
                }
                if (page == TAB_COLLECTIBLES) {
                    // Posted so loading starts after the page switch has been handled.
                    historyPager.post(() -> loadMoreNfts());
                }
            }

            @Override
            public int tabMarginDp() {
                return 12;
            }
        };
        historyPager.setAllowDisallowInterceptTouch(false);
        historyPager.setAdapter(new ViewPagerFixed.Adapter() {
            @Override
            public View createView(int viewType) {
                // The view type equals the page position, so each page gets its own list: page 0
                // lists the transactions, page 1 the collectibles. Both share `onClick` and
                // `onLongClick`.
                UniversalRecyclerView listView = new UniversalRecyclerView(context, currentAccount, classGuid, true, viewType == 0 ? WalletActivity.this::fillTransactions : WalletActivity.this::fillCollectibles, WalletActivity.this::onClick, WalletActivity.this::onLongClick, resourceProvider);
                listView.whiteSectionHeaders = true;
                int position = viewType;
                // `setClipToPadding(false)` with this top padding lets items scroll up into the
                // space under the tabs. The bottom padding clears the navigation bar.
                listView.setPadding(0, AndroidUtilities.dp(58), 0, AndroidUtilities.navigationBarHeight);
                listView.setClipToPadding(false);
                listView.setSelectorDrawableColor(0);
                listView.topBottomSections = true;
                listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Loads the next batch only on the collectibles page, while the list can
                        // still scroll down and the last visible item is within the final two. For
                        // example, with 30 items, a last visible index of 28 meets 28 >= 28 and
                        // triggers loading.
                        if (position == TAB_COLLECTIBLES && recyclerView.canScrollVertically(1) && listView.layoutManager.findLastVisibleItemPosition() >= listView.layoutManager.getItemCount() - 2) {
                            loadMoreNfts();
                        }
                        if (giftStickers != null) {
                            giftStickers.wakeHint();
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Any drag or fling hides the sticker hint. Scrolling itself calls
                        // `wakeHint` in `onScrolled`.
                        if (newState != RecyclerView.SCROLL_STATE_IDLE && giftStickers != null) {
                            giftStickers.hideHint(true);
                        }
                    }
                });
                historyLists[position] = listView;
                updateHistoryPage(listView, false);
                listView.adapter.setApplyBackground(false);
                return listView;
            }

            @Override
            public void bindView(View view, int position, int viewType) {
                // A recycled page is refreshed without animation, so its contents match the
                // current tab and query.
                updateHistoryPage((UniversalRecyclerView) view, false);
                ((UniversalRecyclerView) view).adapter.update(false);
            }

            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @Override
            public int getItemCount() {
                // The page count is fixed at two, matching the two slots in `historyLists`.
                return 2;
            }

            @Override
            public String getItemTitle(int position) {
                return position == 0 ? LocaleController.getString(R.string.WalletTransactions) : LocaleController.getString(R.string.CollectiblesTab);
            }
        });
        historyTabs = historyPager.createTabsView(true, ViewGroup.LayoutParams.WRAP_CONTENT);
        historyTabs.setColors(Theme.key_windowBackgroundWhiteGrayText2, Theme.key_windowBackgroundWhiteBlackText, Theme.key_windowBackgroundWhiteGrayText2, Theme.key_listSelector, Theme.key_windowBackgroundWhite);
        ThemeBind.fillBackground(historyTabs,
                Theme.createRoundRectDrawable(AndroidUtilities.dp(20), getThemedColor(Theme.key_windowBackgroundWhite)),
                ThemeBind.of(Theme.key_windowBackgroundWhite),
                getResourceProvider());

        historyTabsContainer = new FrameLayout(context);
        // The first callback disables the send and add-funds buttons while the search is open.
        // Opening the search also jumps to the collectibles page and starts loading there. The
        // second callback receives each query, and the third receives the collapse progress of the
        // search buttons.
        historySearchTabs = new WalletSearchTabs(context, historyTabs, resourceProvider,
                open -> {
                    addFundsButton.setClickable(!open);
                    sendButton.setClickable(!open);
                    if (open) {
                        tab = TAB_COLLECTIBLES;
                        historyPager.setPosition(TAB_COLLECTIBLES);
                        historyPager.post(() -> loadMoreNfts());
                    }
                },
                query -> {
                    collectibleQuery = query.trim().toLowerCase(Locale.ROOT);
                    if (historyLists[TAB_COLLECTIBLES] != null) {
                        // Refilters with animation and jumps to the top. The posted load then
                        // fetches more items if the filtered result is too short to fill the page.
                        updateHistoryPage(historyLists[TAB_COLLECTIBLES], true);
                        historyLists[TAB_COLLECTIBLES].scrollToPosition(0);
                        historyLists[TAB_COLLECTIBLES].post(() -> loadMoreNfts());
                    }
                },
                this::setSearchButtonsCollapse);
        historyTabsContainer.addView(historySearchTabs, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 40, Gravity.TOP, 16, 0, 16, 0));
        // Restores whatever page `tab` held before this layout was rebuilt.
        historyPager.setPosition(tab);
        updateSearchButtonVisibility();

        // The negative bottom margin pulls the pager up under the tabs row by 6 dp.
        historyLayout.addView(historyTabsContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52, 0, 0, 0, -6));
        historyLayout.addView(historyPager, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        // Re-applies the current collectibles state to the newly created views.
        setHasCollectibles(hasCollectibles);
        if (nftsList != null) {
            giftStickers.sync(nftsList);
        }
    }


    // Builds the content of a transaction details sheet; with whenSend set, it serves as the send confirmation.
    private static LinearLayout createTransactionSheetContent(Context context, int currentAccount, TL_wallet.walletTransaction transaction, Utilities.Callback3<String, Boolean, Utilities.Callback<String>> whenSend, Utilities.Callback2<String, Boolean> onDismiss, byte[] encryptionKey, Runnable openWallet, Theme.ResourcesProvider resourcesProvider, NewBottomSheet[] sheet, boolean animated) {
        // Confirm mode exists only when whenSend is non-null. In that mode the share menu, the
        // Send shortcuts on peer rows and the notification observer are all left out, and a
        // comment editor is added instead. The sheet array is read lazily by every click and
        // callback below, so the caller must fill sheet[0] before any of them can fire; nothing
        // here assigns it.
        final boolean confirming = whenSend != null;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        // A fixed 56dp header holds the close button on the left and the more-options button on
        // the right. The options button is hidden while confirming, so only close is left on that
        // screen.
        ViewGroup header = new FrameLayout(context);
        content.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));

        final int closeColor = Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
        // This selector color is used as the ripple for both header buttons.
        final int letterColor = Theme.getColor(Theme.key_listSelector, resourcesProvider);

        ImageView close = new ImageView(context);
        close.setScaleType(ImageView.ScaleType.CENTER);
        close.setImageResource(R.drawable.ic_ab_close);
        ThemeBind.colorFilter(close, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider, PorterDuff.Mode.SRC_IN);
        ThemeBind.selectorBackground(close, Theme.createSelectorDrawable(letterColor, 1), null, ThemeBind.of(Theme.key_listSelector), resourcesProvider);
        close.setContentDescription(getString(R.string.Close));
        header.addView(close, LayoutHelper.createFrame(48, 48, Gravity.LEFT | Gravity.CENTER_VERTICAL, 4, -2, 0, 0));
        ImageView share = new ImageView(context);
        share.setScaleType(ImageView.ScaleType.CENTER);
        share.setImageResource(R.drawable.ic_ab_other);
        ThemeBind.colorFilter(share, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider, PorterDuff.Mode.SRC_IN);
        ThemeBind.selectorBackground(share, Theme.createSelectorDrawable(letterColor, 1), null, ThemeBind.of(Theme.key_listSelector), resourcesProvider);
        share.setContentDescription(getString(R.string.AccDescrMoreOptions));
        share.setVisibility(confirming ? View.GONE : View.VISIBLE);
        header.addView(share, LayoutHelper.createFrame(44, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 2, 4, 0));

        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The negative top margin pulls the top block up under the header: 20dp for a key change,
        // whose icon is smaller, and 40dp for everything else.
        content.addView(topLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 14f, transaction.key_change ? -20f : -40f, 14f, 24f));

        // The diamond is tagged with its own class, which gives other code a way to find it by tag
        // without keeping a reference to it.
        WalletDiamondView diamond = new WalletDiamondView(context, 120, animated);
        diamond.setTag(WalletDiamondView.class);
        topLayout.addView(diamond, LayoutHelper.createLinear(120, 120, Gravity.CENTER_HORIZONTAL, 0, 0, 0, -8));

        // The override always answers false, even when the single-line title is wider than the
        // view, so the view never reports that it can scroll sideways.
        TextView topTitle = new TextView(context) {
            @Override
            public boolean canScrollHorizontally(int direction) {
                return false;
            }
        };
        topTitle.setSingleLine(true);
        topTitle.setGravity(Gravity.CENTER);
        topTitle.setIncludeFontPadding(false);
        topTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        topTitle.setTypeface(AndroidUtilities.bold());
        topLayout.addView(topTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50, Gravity.CENTER_HORIZONTAL));

        TextView topSubtitle = new TextView(context);
        topSubtitle.setGravity(Gravity.CENTER);
        topSubtitle.setIncludeFontPadding(false);
        topSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        ThemeBind.textColor(topSubtitle, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider);
        topLayout.addView(topSubtitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 20, Gravity.CENTER_HORIZONTAL, 0, 3, 0, 0));

        // A key-change transaction throws away the diamond, amount title and subtitle that were
        // just added, and puts a 76dp key icon and a fixed title in their place. The update
        // callback later skips the title and subtitle for this case, so those detached views are
        // never refilled.
        if (transaction.key_change) {
            topLayout.removeAllViews();

            FrameLayout iconContainer = new FrameLayout(context);
            iconContainer.setBackground(Theme.createCircleDrawable(dp(76), IconBackgroundColors.GRAY.top, IconBackgroundColors.GRAY.bottom));

            ImageView iconView = new ImageView(context);
            iconView.setImageResource(R.drawable.wallet_transaction_key);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconContainer.addView(iconView, LayoutHelper.createFrame(44, 44, Gravity.CENTER));

            topLayout.addView(iconContainer, LayoutHelper.createLinear(76, 76, Gravity.CENTER_HORIZONTAL));

            TextView iconTitle = new TextView(context);
            iconTitle.setText(getString(R.string.WalletKeyUpdate));
            ThemeBind.textColor(iconTitle, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            iconTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            iconTitle.setTypeface(AndroidUtilities.bold());
            iconTitle.setGravity(Gravity.CENTER);
            iconTitle.setIncludeFontPadding(false);
            topLayout.addView(iconTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 24, Gravity.CENTER_HORIZONTAL, 12, 12, 12, 0));
        } else if (transaction.nft != null) {
            topLayout.removeAllViews();

            TL_wallet.nftItem item = transaction.nft;
            BackupImageView imageView = new BackupImageView(context);
            imageView.setRoundRadius(dp(12));
            imageView.setContentDescription(item.name);

            // The drawable is mutated so that the theme color filter applied to it stays on this
            // copy and is not written into the state it shares with other uses of the same
            // resource.
            final Drawable placeholder = context.getResources().getDrawable(R.drawable.wallet_nft_placeholder).mutate();
            ThemeBind.drawableColorFilter(imageView, placeholder, Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider, PorterDuff.Mode.SRC_IN);
            // If no image location can be found for the item, the tinted placeholder is shown on
            // its own and no load is started.
            ImageLocation imageLocation = CollectibleCell.getImage(item, false);
            if (imageLocation != null) {
                imageView.setImage(imageLocation, "120_120", placeholder, item);
            } else {
                imageView.setImageDrawable(placeholder);
            }
            topLayout.addView(imageView, LayoutHelper.createLinear(120, 120, Gravity.CENTER_HORIZONTAL));

            TextView nameView = new TextView(context);
            nameView.setText(TextUtils.isEmpty(item.name) ? getString(R.string.WalletCollectible) : item.name);
            ThemeBind.textColor(nameView, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            nameView.setTypeface(AndroidUtilities.bold());
            nameView.setGravity(Gravity.CENTER);
            topLayout.addView(nameView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 12f, 16f, 12f, 0f));
        }

        // This is the counterpart address used to decrypt the comment. For an incoming transaction
        // it is the peer's address, or null when there is no peer. For an outgoing one it is this
        // account's own wallet address.
        final String transactionAddress = transaction.incoming ? transaction.peer != null ? transaction.peer.address : null : GramWallet.getInstance(currentAccount).getAddress();
        // Existing comments are only shown in view mode. In confirm mode the comment goes into the
        // editable field further down instead.
        if (whenSend == null) {
            if (transaction.comment_encrypted || transaction.comment_encrypted_preparing) {
                // A finished encrypted comment gets a bubble only when there is an address to
                // decrypt with. A comment that is still preparing always gets one, because it
                // never needs that address.
                if (transaction.comment_encrypted_preparing || !TextUtils.isEmpty(transactionAddress)) {
                    final SpoilersTextView encrypted = new SpoilersTextView(context, false, resourcesProvider);
                    encrypted.allowClickSpoilers = false;
                    encrypted.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    ThemeBind.textColor(encrypted, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
                    // A fixed run of 25 letters, fully covered by a spoiler span, stands in for
                    // the hidden text. It only reserves space and shows the spoiler effect until
                    // the real text is decrypted.
                    SpannableString testEncrypted = new SpannableString("a".repeat(25));
                    final TextStyleSpan.TextStyleRun run = new TextStyleSpan.TextStyleRun();
                    run.flags |= TextStyleSpan.FLAG_STYLE_SPOILER;
                    testEncrypted.setSpan(new TextStyleSpan(run), 0, testEncrypted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    encrypted.setText(testEncrypted);
                    MessageDrawable messageDrawable = new MessageDrawable(0, false, false);
                    messageDrawable.shadow = false;
                    messageDrawable.overrideColor = Theme.getColor(Theme.key_wallet_comment, resourcesProvider);
                    encrypted.setBackground(messageDrawable);
                    encrypted.setPadding(dp(19), dp(6), dp(15), dp(11));
                    topLayout.addView(encrypted, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 32, 15, 32, 0));
                    ScaleStateListAnimator.apply(encrypted);
                    // The flag blocks repeated taps while a decryption is running. The callback
                    // clears it on every result, including errors, so after a failure the user can
                    // tap again to retry.
                    final boolean[] clicked = new boolean[]{false};
                    encrypted.setOnClickListener(v -> {
                        if (clicked[0]) return;
                        clicked[0] = true;
                        // When decryption succeeds, the placeholder is swapped for the real text,
                        // still under a spoiler, with padding that matches plain comments. The
                        // click listener and press-scale effect are then removed so later taps
                        // don't decrypt again, and reveal() uncovers the text.
                        final Utilities.Callback2<String, String> decrypt = (text, error) -> {
                            clicked[0] = false;
                            if (error != null) {
                                BulletinFactory.of(sheet[0].topBulletinContainer, resourcesProvider).showForError(error);
                                return;
                            }

                            encrypted.setPadding(dp(19), dp(9), dp(15), dp(8));
                            SpannableString testDecrypted = new SpannableString(text);
                            final TextStyleSpan.TextStyleRun run2 = new TextStyleSpan.TextStyleRun();
                            run2.flags |= TextStyleSpan.FLAG_STYLE_SPOILER;
                            testDecrypted.setSpan(new TextStyleSpan(run2), 0, testDecrypted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            encrypted.setText(testDecrypted);
                            encrypted.setTextIsSelectable(true);
                            encrypted.setOnClickListener(null);
                            ScaleStateListAnimator.reset(encrypted);
                            encrypted.reveal();
                        };
                        // A comment that is still preparing is handed to the display callback as
                        // it stands, with no error, so no decryption call is made for it.
                        if (transaction.comment_encrypted_preparing) {
                            decrypt.run(transaction.comment, null);
                        } else {
                            GramWallet.getInstance(currentAccount).decryptTransactionComment(transaction.comment, transactionAddress, decrypt);
                        }
                    });
                }
            } else if (!TextUtils.isEmpty(transaction.comment)) {
                final SpoilersTextView comment = new SpoilersTextView(context);
                comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                ThemeBind.textColor(comment, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
                comment.setText(Emoji.replaceEmoji(transaction.comment, comment.getPaint().getFontMetricsInt(), false));
                comment.setTextIsSelectable(true);
                MessageDrawable messageDrawable = new MessageDrawable(0, false, false);
                messageDrawable.shadow = false;
                messageDrawable.overrideColor = Theme.getColor(Theme.key_wallet_comment, resourcesProvider);
                comment.setBackground(messageDrawable);
                comment.setPadding(dp(19), dp(9), dp(15), dp(8));
                topLayout.addView(comment, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 32, 16, 32, 0));
            }
        }

        // These are one-element holders so the fee text view, which update recreates, and its
        // cached loading text can be reached from the debounce lambdas and the fee runnable.
        final SpannableString[] spannableFee = new SpannableString[1];
        final TextView[] textViewFee = new TextView[1];

        TableView infoTableView = new TableView(context, resourcesProvider);
        content.addView(infoTableView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 14f, 0f, 14f, 0f));
        // The edited comment starts out as the transaction's own comment and is kept in step with
        // the editor. Confirm mode sends this value, and the onDismiss callback receives it.
        final String[] editedComment = new String[]{transaction.comment};
        // Encryption starts on when the original comment was encrypted, except in confirm mode
        // without a key. For example, an encrypted comment with encryptionKey null in confirm mode
        // starts as plain, which matches the lock toggle not being offered there.
        final boolean[] editedCommentEncrypted = new boolean[]{transaction.comment_encrypted && (!confirming || encryptionKey != null)};

        EditTextBoldCursor commentEditText = null;
        if (confirming) {
            Runnable fetchFeeCancel[] = new Runnable[1];
            FrameLayout commentLayout = new FrameLayout(context);
            ThemeBind.fillBackground(commentLayout, Theme.createRoundRectDrawable(dp(22), dp(22), Theme.getColor(Theme.key_windowBackgroundGray, resourcesProvider)), ThemeBind.of(Theme.key_windowBackgroundGray), resourcesProvider);

            // The loading text is built once and cached in spannableFee[0], so every call reuses
            // the same LoadingSpan. The call does nothing until update has created a fee text
            // view, which happens only for a nonzero fee, an NFT or a preview.
            final Runnable setLoadingFee = () -> {
                if (textViewFee[0] == null) return;
                if (spannableFee[0] == null) {
                    spannableFee[0] = new SpannableString(getString(R.string.Loading));
                    spannableFee[0].setSpan(new LoadingSpan(textViewFee[0], dp(150)), 0, spannableFee[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textViewFee[0].setText(spannableFee[0]);
            };

            // The fee runnable is given the shared arrays rather than copies. When it runs, it
            // sees the current comment and encryption flag and the fee view that update created
            // last, and it has access to the cancel holder.
            final Runnable fetchFee = new WalletActivityRunnable(fetchFeeCancel, textViewFee, currentAccount, resourcesProvider, transaction, editedComment, editedCommentEncrypted, encryptionKey);

            commentEditText = new EditTextBoldCursor(context) {

                // comment size limit, in UTF-8 bytes
                private int editTextLimit = 960;
                // The counter color animates toward red once no bytes are left and toward the hint
                // color otherwise, so a change of state fades instead of jumping.
                private final AnimatedColor leftLimitColor = new AnimatedColor(this);
                private final AnimatedTextView.AnimatedTextDrawable leftLimit = new AnimatedTextView.AnimatedTextDrawable(false, true, true);

                {
                    leftLimit.setAnimationProperties(.2f, 0, 160, CubicBezierInterpolator.EASE_OUT_QUINT);
                    leftLimit.setTextSize(dp(15.33f));
                    leftLimit.setGravity(Gravity.RIGHT);
                    // Setting the callback to this view, together with verifyDrawable below, lets
                    // the counter drawable's own invalidations redraw the editor while its text
                    // animates.
                    leftLimit.setCallback(this);
                }

                @Override
                public void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    leftLimit.setTextColor(leftLimitColor.set(Theme.getColor(editTextLimit <= 0 ? Theme.key_text_RedRegular : Theme.key_dialogSearchHint, resourcesProvider)));
                    // The edge of the text area plus 48dp is taken as the right edge, and the
                    // bounds then span the 48dp just past that edge, inside the 64dp right
                    // padding. The scroll offsets are added because the canvas is in scrolled
                    // coordinates, which keeps the counter fixed in the bottom 44dp, or the full
                    // height if the view is shorter.
                    final int r = getScrollX() + getWidth() - getPaddingRight() + dp(48);
                    final int b = getScrollY() + getHeight();
                    leftLimit.setBounds(r - dp(48), b - Math.min(dp(44), getHeight()), r, b);
                    leftLimit.draw(canvas);
                }

                @Override
                public void onDraw(Canvas canvas) {
                    canvas.save();
                    final int top = getScrollY();
                    // Text is clipped to the area inside the horizontal padding, so that when it
                    // scrolls it never draws under the counter band or the lock button on the
                    // right.
                    canvas.clipRect(
                            getScrollX() + getPaddingLeft(), top,
                            getScrollX() + getWidth() - getPaddingRight(), top + getHeight()
                    );
                    super.onDraw(canvas);
                    canvas.restore();
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                    super.onTextChanged(text, start, lengthBefore, lengthAfter);
                    // called from the super constructor before the fields are set
                    if (this.leftLimit == null) return;
                    // The limit counts UTF-8 bytes rather than characters. For example, 950 bytes
                    // leave 10, and the counter shows "10". It appears only at 100 bytes or fewer
                    // remaining, that is from 860 bytes of text upward, and turns red at zero or
                    // below. A four-byte emoji uses up four bytes of the allowance.
                    int bytes = text.toString().getBytes(StandardCharsets.UTF_8).length;
                    editTextLimit = 960 - bytes;
                    leftLimit.cancelAnimation();
                    // Any running animation is stopped first. The new value animates only while
                    // the view is attached, so text set before attachment appears at once.
                    leftLimit.setText(editTextLimit <= 100 ? Integer.toString(editTextLimit) : "", isAttachedToWindow());
                    invalidate();
                }

                @Override
                public boolean verifyDrawable(@NonNull Drawable who) {
                    return who == leftLimit || super.verifyDrawable(who);
                }
            };
            commentEditText.setHint(getString(R.string.WalletOptionalComment));
            commentEditText.setText(editedComment[0]);
            // The 64dp right padding keeps text clear of the remaining-bytes counter drawn in that
            // band.
            commentEditText.setPadding(dp(16), dp(11), dp(64), dp(12));
            ThemeBind.textColor(commentEditText, Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
            ThemeBind.hintTextColor(commentEditText, ThemeBind.multAlpha(Theme.key_windowBackgroundWhiteBlackText, 0.65f), resourcesProvider);
            commentEditText.setMaxLines(4);
            // When the lock toggle will be present, the editor gets a 44dp right margin so it does
            // not sit under the 44dp button.
            commentLayout.addView(commentEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.FILL, 0, 0, transaction.nft == null && encryptionKey != null ? 44 : 0, 0));

            commentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This debounces fee fetching. Every edit shows the loading text, runs and
                    // clears any stored cancel action, and moves the single scheduled fetch to one
                    // second after the latest change. Typing "hi" quickly therefore leads to one
                    // fetch, about a second after the "i".
                    editedComment[0] = s.toString();
                    setLoadingFee.run();
                    if (fetchFeeCancel[0] != null) {
                        fetchFeeCancel[0].run();
                        fetchFeeCancel[0] = null;
                    }
                    AndroidUtilities.cancelRunOnUIThread(fetchFee);
                    AndroidUtilities.runOnUIThread(fetchFee, 1000);
                }
            });

            // Switching encryption is offered only for plain transfers when a key is available,
            // never for NFTs.
            if (transaction.nft == null && encryptionKey != null) {
                FrameLayout commentEncrypted = new FrameLayout(context);
                ScaleStateListAnimator.apply(commentEncrypted);
                ImageView imageView = new ImageView(context);
                commentEncrypted.addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                ThemeBind.colorFilter(imageView, editedCommentEncrypted[0] ? Theme.key_featuredStickers_addButton : Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider, PorterDuff.Mode.SRC_IN);
                imageView.setImageResource(editedCommentEncrypted[0] ? R.drawable.wallet_comment_locked : R.drawable.wallet_comment_unlocked);
                ThemeBind.selectorBackground(imageView, Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector, resourcesProvider), 1), null, ThemeBind.of(Theme.key_listSelector), resourcesProvider);

                final HintView2[] hintView2 = new HintView2[1];
                commentEncrypted.setOnClickListener(v -> {
                    editedCommentEncrypted[0] = !editedCommentEncrypted[0];
                    // The first duration is replaced by the later setDuration(420). The scale
                    // follows .75 + .25·|t − .5|/.5: it is 1 at t=0, .875 at t=.25, .75 at t=.5,
                    // and 1 again at the end.
                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(150);
                    final AtomicBoolean changed = new AtomicBoolean();
                    valueAnimator.addUpdateListener(obj -> {
                        float t = (float) obj.getAnimatedValue();
                        float scale = .75f + .25f * Math.abs(t - .5f) / .5f;
                        imageView.setScaleX(scale);
                        imageView.setScaleY(scale);
                        // The icon and its tint are swapped once, at the midpoint where the icon
                        // is smallest. The AtomicBoolean makes sure later frames don't swap them
                        // again. The icon reads the flag, which was already flipped before the
                        // animation started.
                        if (t >= .5f && !changed.get()) {
                            changed.set(true);
                            ThemeBind.colorFilter(imageView, editedCommentEncrypted[0] ? Theme.key_featuredStickers_addButton : Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider, PorterDuff.Mode.SRC_IN);
                            imageView.setImageResource(editedCommentEncrypted[0] ? R.drawable.wallet_comment_locked : R.drawable.wallet_comment_unlocked);
                        }
                    });
                    valueAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
                    valueAnimator.setDuration(420);
                    valueAnimator.start();

                    // Any hint from an earlier tap is hidden first, so quick toggles never stack
                    // several hints.
                    if (hintView2[0] != null) {
                        hintView2[0].hide();
                        hintView2[0] = null;
                    }

                    // The hint is shown only when the content sits directly in a FrameLayout,
                    // which it is added to as an overlay. Otherwise the toggle still works but
                    // gives no explanation.
                    if (content.getParent() instanceof FrameLayout) {
                        final ViewGroup frameLayout = (FrameLayout) content.getParent();
                        final HintView2 hintView = hintView2[0] = new HintView2(context, HintView2.DIRECTION_BOTTOM);
                        hintView.setRoundingWithCornerEffect(false);
                        hintView.setPadding(dp(10), 0, dp(10), 0);
                        hintView.setText(LocaleController.getString(editedCommentEncrypted[0] ? R.string.WalletPrivateCommentInfo : R.string.WalletPublicCommentInfo));
                        // The hint is anchored to the bottom, so it is moved up by the space below
                        // the comment field plus 44dp. For example, with content 600px tall and
                        // the comment field ending at 500px, it moves up 100px plus 44dp and lands
                        // just above the field.
                        hintView.setTranslationY(-(content.getHeight() - commentLayout.getBottom() + dp(44)));
                        hintView.setJointPx(1f, -dp(26));
                        hintView.setRounding(20);
                        hintView.setShadow(dp(12), 0, dp(4), Theme.multAlpha(0xff000000, .25f));
                        frameLayout.addView(hintView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 200, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL));
                        hintView.show();
                        hintView.setOnHiddenListener(() -> AndroidUtilities.removeFromParent(hintView));
                    }
                    // The fee is fetched again through the same debounce only when there is a
                    // comment, since with an empty comment the encryption choice has no text to
                    // act on.
                    if (!TextUtils.isEmpty(editedComment[0])) {
                        setLoadingFee.run();
                        if (fetchFeeCancel[0] != null) {
                            fetchFeeCancel[0].run();
                            fetchFeeCancel[0] = null;
                        }
                        AndroidUtilities.cancelRunOnUIThread(fetchFee);
                        AndroidUtilities.runOnUIThread(fetchFee, 1000);
                    }
                });

                commentLayout.addView(commentEncrypted, LayoutHelper.createFrame(44, 44, Gravity.RIGHT | Gravity.BOTTOM));
            }
            // In confirm mode the comment field sits between the info table and the main button.
            content.addView(commentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 14f, 12f, 14f, 8f));
        }

        // The plain OK label stays only in view mode without an open-wallet action. Both other
        // modes relabel the button further down.
        ButtonWithCounterView button = new ButtonWithCounterView(context, resourcesProvider).setRound();
        button.setText(getString(R.string.OK));
        content.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 14f, 14f, 14f, 14f));

        // This holds the newest known version of the transaction. Notifications and the preview
        // fetch replace it, and the reattach refresh, the tag runnable and the share menu all read
        // it.
        final TL_wallet.walletTransaction transactionRef[] = new TL_wallet.walletTransaction[]{transaction};

        // update can run many times on the same views. It rewrites the header text and clears and
        // rebuilds the table each time, so repeated calls don't add duplicate rows.
        final Utilities.Callback<TL_wallet.walletTransaction> update = t -> {
            final long amount = Math.abs(t.amount);
            final boolean sending = t.incoming;
            final long fee = Math.abs(t.fee);
            // Pending and failed transactions are treated alike: grey title, no color on the
            // amount, and a status line in the subtitle.
            final boolean isEmpty = t.pending || t.failed;
            // The action bar title is updated only when the content is not in a ViewPagerFixed, or
            // when it is that pager's first page. This keeps pages behind the first from
            // overwriting the title.
            final boolean isTopFragmentPage = !(content.getParent() instanceof View view) || !(view.getParent() instanceof ViewPagerFixed viewPagerFixed) || viewPagerFixed.getViewPages()[0] == content.getParent();
            if (t.key_change || t.nft != null) {
                if (t.key_change) {
                    if (isTopFragmentPage && sheet[0] != null && sheet[0].actionBar != null) {
                        sheet[0].actionBar.setTitle(GramWallet.formatGramsWithUnit(GramWallet.formatGramsScaled(amount, 0.75f)));
                    }
                } else if (t.nft != null) {
                    TL_wallet.nftItem item = t.nft;
                    if (isTopFragmentPage && sheet[0] != null && sheet[0].actionBar != null) {
                        sheet[0].actionBar.setTitle(TextUtils.isEmpty(item.name) ? LocaleController.getString(R.string.WalletCollectible) : t.nft.name);
                    }
                }
            } else {
                ThemeBind.textColor(topTitle, isEmpty ? Theme.key_windowBackgroundWhiteGrayText2 : Theme.key_featuredStickers_addButton, resourcesProvider);

                SpannableStringBuilder balanceStringValue = GramWallet.formatGramsScaled(amount, 0.75f);
                // Incoming amounts get "+" and a green color. Outgoing ones get an en dash and the
                // normal text color. The color is skipped while pending or failed.
                balanceStringValue.insert(0, sending ? "+" : "–");
                if (!isEmpty) {
                    balanceStringValue.setSpan(new ForegroundColorSpan(Theme.getColor(sending ? Theme.key_color_green : Theme.key_windowBackgroundWhiteBlackText, resourcesProvider)), 0, balanceStringValue.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                SpannableStringBuilder balanceString = new SpannableStringBuilder();
                balanceString.append(GramWallet.formatGramsWithUnit(balanceStringValue));
                // The value is located inside the unit-formatted string, and everything before and
                // after it is shrunk to 75%. If the value comes first (bi == 0), only the suffix
                // shrinks. If it is not found (bi == −1), neither span is applied, because both
                // checks fail.
                int bi = TextUtils.indexOf(balanceString, balanceStringValue);
                int bf = bi + balanceStringValue.length();
                final float sizeMult = 0.75f;
                if (bi > 0) {
                    balanceString.setSpan(new RelativeSizeSpan(sizeMult), 0, bi, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (bi >= 0 && bf < balanceString.length()) {
                    balanceString.setSpan(new RelativeSizeSpan(sizeMult), bf, balanceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                topTitle.setText(balanceString);

                CharSequence amountConverted = GramWallet.getInstance(currentAccount).formatCurrency(amount);
                // For a failed or pending transaction the subtitle joins the converted amount with
                // a red "failed" or blue animated "sending" status. Otherwise it shows only the
                // converted amount.
                if (isEmpty) {
                    SpannableStringBuilder status = new SpannableStringBuilder(
                            t.failed ?
                                    getString(R.string.WalletFailed) :
                                    UploadingDotsSpannable.replace(getString(R.string.WalletSending), topSubtitle)
                    );
                    status.setSpan(new ForegroundColorSpan(Theme.getColor(t.failed ? Theme.key_text_RedRegular : Theme.key_windowBackgroundWhiteBlueText, resourcesProvider)), 0, status.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    topSubtitle.setText(formatSpannable(R.string.WalletTransactionAmountStatus, amountConverted, status));
                } else {
                    topSubtitle.setText(amountConverted);
                }

                if (isTopFragmentPage && sheet[0] != null && sheet[0].actionBar != null) {
                    sheet[0].actionBar.setTitle(GramWallet.formatGramsWithUnit(balanceStringValue));
                }
            }

            infoTableView.clear();

            if (t.peer instanceof TL_wallet.walletTransactionPeerUser) {
                final TL_wallet.walletTransactionPeerUser peerUser = (TL_wallet.walletTransactionPeerUser) t.peer;
                final TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(peerUser.user_id);
                // A user row is added only for a user that can be loaded and is not a service
                // account. Tapping it opens the chat, except in confirm mode, where it does
                // nothing.
                if (user != null && !UserObject.isService(user.id)) {
                    infoTableView.addRowUser(
                            LocaleController.getString(sending ? R.string.WalletSender : R.string.WalletRecipient),
                            currentAccount,
                            peerUser.user_id,
                            () -> {
                                if (whenSend != null) return;
                                if (sheet[0] != null) sheet[0].dismiss();
                                BaseFragment fragment = MainEntranceHelper.getSafeLastFragment();
                                if (fragment != null)
                                    fragment.presentFragment(ChatActivity.of(peerUser.user_id));
                            }, LocaleController.getString(R.string.WalletSend),
                            confirming ? null : () -> {
                                sheet[0].setOnDismissListener(di -> {
                                    final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                                    if (lastFragment == null) return;
                                    lastFragment.presentFragment(new WalletSendEnterAmount(user));
                                });
                                sheet[0].dismiss();
                            }
                    );
                }
                if (!TextUtils.isEmpty(peerUser.domain) && !TextUtils.isEmpty(peerUser.address)) {
                    infoTableView.addRowLink(
                            LocaleController.getString(R.string.WalletDomain), peerUser.domain,
                            () -> {
                                sheet[0].setOnDismissListener(di -> {
                                    final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                                    if (lastFragment == null) return;
                                    lastFragment.presentFragment(user != null ? new WalletSendEnterAmount(user) : new WalletSendEnterAmount(peerUser.address).setRecipientDomain(peerUser.domain));
                                });
                                sheet[0].dismiss();
                            }
                    );
                }
            } else if (t.peer instanceof TL_wallet.walletTransactionPeerChannel) {
                final TL_wallet.walletTransactionPeerChannel peerChannel = (TL_wallet.walletTransactionPeerChannel) t.peer;
                // The channel is passed with a negated id, and the same negative id is used to
                // open its chat.
                TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(t.peer.channel_id);
                if (chat != null) {
                    infoTableView.addRowUser(
                            LocaleController.getString(sending ? R.string.WalletSender : R.string.WalletRecipient),
                            currentAccount,
                            -peerChannel.channel_id,
                            () -> {
                                if (whenSend != null) return;
                                if (sheet[0] != null) sheet[0].dismiss();
                                BaseFragment fragment = MainEntranceHelper.getSafeLastFragment();
                                if (fragment != null)
                                    fragment.presentFragment(ChatActivity.of(-peerChannel.channel_id));
                            }
                    );
                }
                if (!TextUtils.isEmpty(peerChannel.domain) && !TextUtils.isEmpty(peerChannel.address)) {
                    infoTableView.addRowLink(
                            LocaleController.getString(R.string.WalletDomain), peerChannel.domain,
                            () -> {
                                sheet[0].setOnDismissListener(di -> {
                                    final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                                    if (lastFragment == null) return;
                                    lastFragment.presentFragment(new WalletSendEnterAmount(peerChannel.address).setRecipientDomain(peerChannel.domain));
                                });
                                sheet[0].dismiss();
                            }
                    );
                }
            } else if (t.peer instanceof TL_wallet.walletTransactionPeerAddress) {
                final TL_wallet.walletTransactionPeerAddress addressPeer = (TL_wallet.walletTransactionPeerAddress) t.peer;
                // Address peers appear in the table only when they have a domain. With no address,
                // the domain row is shown with an action that does nothing.
                if (!TextUtils.isEmpty(addressPeer.domain)) {
                    if (!TextUtils.isEmpty(addressPeer.address)) {
                        infoTableView.addRowLink(
                                getString(sending ? R.string.WalletSender : R.string.WalletRecipient), addressPeer.domain,
                                () -> {
                                    sheet[0].setOnDismissListener(di -> {
                                        final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                                        if (lastFragment == null) return;
                                        lastFragment.presentFragment(new WalletSendEnterAmount(addressPeer.address).setRecipientDomain(addressPeer.domain));
                                    });
                                    sheet[0].dismiss();
                                },
                                getString(R.string.WalletSend),
                                confirming ? null : () -> {
                                    sheet[0].setOnDismissListener(di -> {
                                        final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                                        if (lastFragment == null) return;
                                        lastFragment.presentFragment(new WalletSendEnterAmount(addressPeer.address).setRecipientDomain(addressPeer.domain));
                                    });
                                    sheet[0].dismiss();
                                }
                        );
                    } else {
                        infoTableView.addRowLink(
                                getString(sending ? R.string.WalletSender : R.string.WalletRecipient), addressPeer.domain,
                                () -> {
                                }
                        );
                    }
                }
            }
            if ((t.peer instanceof TL_wallet.walletTransactionPeerUser) || (t.peer instanceof TL_wallet.walletTransactionPeerChannel) || (t.peer instanceof TL_wallet.walletTransactionPeerAddress)) {
                // The address row offers Send only outside confirm mode, and only when no loaded
                // non-service user and no domain is present, which are the cases where the user
                // and domain rows above already lead to sending. It also requires an address.
                boolean peerUserHasUser = t.peer instanceof TL_wallet.walletTransactionPeerUser && MessagesController.getInstance(currentAccount).getUser(t.peer.user_id) != null && !UserObject.isService(t.peer.user_id);
                boolean peerOpenCanSend = !confirming && !peerUserHasUser && TextUtils.isEmpty(t.peer.domain) && !TextUtils.isEmpty(t.peer.address);
                // Tapping the formatted address copies it and shows a confirmation bulletin in the
                // sheet's top bulletin area.
                final CharSequence formattedAddress = formatTransactionAddress(t.peer.address, () -> BulletinFactory.of(sheet[0].topBulletinContainer, resourcesProvider).createSimpleBulletin(R.raw.copy, LocaleController.getString(R.string.WalletAddressCopiedBulletin)).show(false));
                infoTableView.addRowMonospaced(getString(R.string.WalletAddress), formattedAddress, 14, null, peerOpenCanSend ? getString(R.string.WalletSend) : null, () -> {
                    sheet[0].setOnDismissListener(di -> {
                        final BaseFragment lastFragment = MainEntranceHelper.getSafeLastFragment();
                        if (lastFragment == null) return;
                        lastFragment.presentFragment(new WalletSendEnterAmount(t.peer.address));
                    });
                    sheet[0].dismiss();
                });
            }
            // A fee that was paid on the user's behalf is shown as a small icon followed by a
            // label. The first character of "x " is covered by the image span. The "?" button
            // opens a dialog that states the fee in local currency.
            if (fee > 0 && t.gasless) {
                SpannableStringBuilder builder = new SpannableStringBuilder("x ");
                final ColoredImageSpan span = new ColoredImageSpan(R.drawable.wallet_gram_small, DynamicDrawableSpan.ALIGN_CENTER);
                span.recolorDrawable = false;
                span.setSize(dp(16));
                span.translate(0, dp(1));
                builder.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(getString(R.string.WalletFeePaidByTelegram));
                infoTableView.addRow(
                        getString(R.string.WalletFee), builder, "?",
                        () -> new AlertDialog.Builder(context, resourcesProvider)
                                .setTitle(getString(R.string.WalletNetworkFee))
                                .setMessage(AndroidUtilities.replaceTags(formatSpannable(R.string.WalletNetworkFeeInfo, GramWallet.getInstance(currentAccount).formatCurrency(fee, true))))
                                .setPositiveButton(getString(R.string.WalletOK), null)
                                .show()
                );
            } else if (fee > 0 || t.nft != null || t.preview) {
                textViewFee[0] = new TextView(context);
                textViewFee[0].setGravity(Gravity.CENTER_VERTICAL);
                textViewFee[0].setIncludeFontPadding(false);
                textViewFee[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                ThemeBind.textColor(textViewFee[0], isEmpty ? Theme.key_windowBackgroundWhiteGrayText2 : Theme.key_windowBackgroundWhiteBlackText, resourcesProvider);
                if (!t.preview || fee > 0) {
                    textViewFee[0].setText(formatTransactionFee(currentAccount, fee, resourcesProvider));
                } else {
                    if (spannableFee[0] == null) {
                        spannableFee[0] = new SpannableString(getString(R.string.Loading));
                        spannableFee[0].setSpan(new LoadingSpan(textViewFee[0], dp(150)), 0, spannableFee[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    textViewFee[0].setText(spannableFee[0]);
                }
                infoTableView.addRow(getString(R.string.WalletFee), textViewFee[0]);
            }
            // A zero date is treated as unknown, and the date row is left out.
            if (t.date != 0) {
                infoTableView.addRow(getString(R.string.WalletDate), LocaleController.formatShortDateTime(t.date));
            }
        };

        // The tag holds a refresh action that always uses the newest transaction, so code holding
        // only this view can ask it to redraw.
        content.setTag((Runnable) () -> update.run(transactionRef[0]));

        // The first fill happens at once, so the content has its text and rows before it is
        // measured or attached.
        update.run(transaction);

        NotificationCenter.NotificationCenterDelegate listener = null;
        // Only the viewing screen follows live updates. A confirmation always shows exactly the
        // draft it was given.
        if (!confirming) {
            listener = new NotificationCenter.NotificationCenterDelegate() {
                @Override
                public void didReceivedNotification(int id, int account, Object... args) {
                    if (id == NotificationCenter.walletUpdate || id == NotificationCenter.walletTransactionsUpdate) {
                        final ArrayList<TL_wallet.walletTransaction> transactions = GramWallet.getInstance(currentAccount).getTransactions().allTransactions;
                        TL_wallet.walletTransaction found = null;
                        for (TL_wallet.walletTransaction tr : transactions) {
                            // A transaction is recognized either as the same object or by
                            // transactionMatches, so a fresh copy from the list replaces the one
                            // shown. If nothing matches, the display is left alone.
                            if (tr == transactionRef[0] || GramWallet.transactionMatches(transactionRef[0], tr)) {
                                found = tr;
                                break;
                            }
                        }
                        if (found != null) {
                            transactionRef[0] = found;
                            update.run(found);
                        }
                    }
                }
            };
            // A preview is swapped for the full transaction once it is fetched. Its incoming flag
            // and peer are copied onto the result before display, so direction and counterpart
            // stay as the preview had them. A null result is ignored.
            if (transaction.preview) {
                GramWallet.getInstance(currentAccount).getTransaction(transaction.id, result -> {
                    if (result == null) return;
                    result.incoming = transaction.incoming;
                    result.peer = transaction.peer;
                    transactionRef[0] = result;
                    update.run(result);
                });
            }
        }
        NotificationCenter.NotificationCenterDelegate finalListener = listener;
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Refreshing on every attach covers updates that arrived while the observers were
                // removed during detachment.
                update.run(transactionRef[0]);

                if (finalListener != null) {
                    NotificationCenter.getInstance(currentAccount).addWeakObserver(finalListener, NotificationCenter.walletUpdate);
                    NotificationCenter.getInstance(currentAccount).addWeakObserver(finalListener, NotificationCenter.walletTransactionsUpdate);
                }

                // The dismiss callback is set only at attach time, when sheet[0] must already be
                // filled. It passes out the final comment text and encryption choice.
                if (onDismiss != null) {
                    sheet[0].setOnDismissListener(() -> onDismiss.run(editedComment[0], editedCommentEncrypted[0]));
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Observers are removed on detach so a sheet that is not on screen stops
                // refreshing. They are registered again on the next attach.
                if (finalListener != null) {
                    NotificationCenter.getInstance(currentAccount).removeObserver(finalListener, NotificationCenter.walletUpdate);
                    NotificationCenter.getInstance(currentAccount).removeObserver(finalListener, NotificationCenter.walletTransactionsUpdate);
                }
            }
        });

        if (confirming) {
            // The confirm button names what is being sent: the NFT's name, the collectible label
            // if the name is empty, or the absolute amount with its unit.
            button.setText(formatSpannable(
                    R.string.WalletSendAmount,
                    transaction.nft != null ?
                            TextUtils.isEmpty(transaction.nft.name) ?
                                    getString(R.string.WalletCollectible) :
                                    transaction.nft.name :
                            GramWallet.formatGramsWithUnit(Math.abs(transaction.amount))
            ));

            EditTextBoldCursor commentFinal = commentEditText;
            button.setOnClickListener(v -> {
                // Taps are ignored while a send is in progress. Since the counter only warns, the
                // 960-byte limit is checked again here, and an over-limit comment shakes the field
                // instead of sending.
                if (button.isLoading()) return;

                if (commentFinal != null && commentFinal.getText().toString().getBytes(StandardCharsets.UTF_8).length > 960) {
                    AndroidUtilities.shakeViewSpring(commentFinal);
                    return;
                }

                button.setLoading(true);
                // The send callback receives the comment and encryption flag, and reports back
                // through an error string. A non-empty error stays on the sheet as a bulletin. A
                // null or empty one closes the sheet.
                whenSend.run(editedComment[0], editedCommentEncrypted[0], err -> {
                    button.setLoading(false);
                    if (!TextUtils.isEmpty(err)) {
                        BulletinFactory.of(sheet[0].topBulletinContainer, resourcesProvider).showForError(err);
                    } else {
                        sheet[0].dismiss();
                    }
                });
            });
        } else if (openWallet != null) {
            // With an open-wallet action, the button runs that action first and then closes the
            // sheet.
            button.setText(getString(R.string.WalletOpenMyWallet));
            button.setOnClickListener(v -> {
                openWallet.run();
                sheet[0].dismiss();
            });
        } else {
            button.setOnClickListener(v -> sheet[0].dismiss());
        }
        close.setOnClickListener(v -> sheet[0].dismiss());
        // The options menu always has the help entry. The explorer entry appears only when the
        // newest transaction has a hash. The menu is moved up 48dp from the share button.
        share.setOnClickListener(v -> {
            ItemOptions o = ItemOptions.makeOptions(sheet[0].getContainer(), resourcesProvider, share);
            if (!TextUtils.isEmpty(transactionRef[0].tx_hash)) {
                o.add(
                        R.drawable.msg_search,
                        LocaleController.getString(R.string.WalletViewInExplorer),
                        () -> {
                            openTransactionInExplorer(context, currentAccount, transactionRef[0].tx_hash);
                        }
                );
            }
            o.add(
                    R.drawable.wallet_help,
                    LocaleController.getString(R.string.WalletWhatIsGram),
                    () -> {
                        openWalletHowItWorksAlert(context, resourcesProvider);
                    }
            );
            o.translate(0, -dp(48));
            o.show();
        });

        return content;
    }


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
            768, ErrorCorrectionLevel.H,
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
        // exists: a positive fee is shown, and an error replaces the fee text with an error label.
        Utilities.Callback2<TL_wallet.walletTransaction, String> whenDone = (tx, error) -> {
            cancel[0] = null;
            if (feeView[0] != null && tx != null && tx.fee > 0) {
                feeView[0].setText(formatTransactionFee(currentAccount, tx.fee, resourcesProvider));
            } else if (feeView[0] != null && error != null) {
                feeView[0].setText(LocaleController.getString(R.string.ErrorOccurred));
            }
        };
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        // An NFT transfer is emulated without an amount or encryption key. A plain transfer passes
        // the key only when `encryptComment[0]` is set.
        cancel[0] = transaction.nft != null ? wallet.emulateSendNFT(transaction.peer.address, transaction.nft, comment[0], whenDone) : wallet.emulateSend(transaction.peer.address, transaction.amount, comment[0], encryptComment[0] ? encryptKey : null, whenDone);
    }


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


    // Scale of the balance when it sits in the action bar, relative to its size on the card
    private static final float BALANCE_TO_ACTION_BALANCE_SCALE = 18f / 23f;

    /**
     * Buttons reach zero alpha once collapse hits 0.6 while their scale keeps shrinking up to 1;
     * for example collapse 0.3 gives alpha 0.5 and scaleY 0.7.
     */
    private static final float SEARCH_BUTTONS_COLLAPSE_END = 0.6f;


    /**
     * The response is delivered through runOnUIThread, so updatePasswordState runs on the UI
     * thread; an error response is ignored.
     */
    private void requestPassword() {
        TL_account.getPassword req_gpass = new TL_account.getPassword();
        getConnectionsManager().sendRequestTyped(req_gpass, AndroidUtilities::runOnUIThread, (res, err) -> {
            if (res != null) {
                updatePasswordState(res);
            }
        });
    }


    /**
     * Treats a null id, a non-positive id or Long.MAX_VALUE as unresolved and passes null;
     * otherwise it passes whatever getUser returns for the id.
     */
    public static void resolveWalletQrUser(int accountInstance, String username, Utilities.Callback<TLRPC.User> callback) {
        MessagesController.getInstance(accountInstance).getUserNameResolver().resolve(username, resId -> {
            TLRPC.User resolved = resId == null || resId <= 0 || resId == Long.MAX_VALUE ? null : MessagesController.getInstance(accountInstance).getUser(resId);
            callback.run(resolved);
        });
    }


    /**
     * No-op when the state is unchanged; entering the overlay also requires a measured layout,
     * because the overlay copy is sized from the captured bounds.
     */
    private void setBalanceInOverlay(boolean inOverlay) {
        if (balanceInOverlay == inOverlay || balanceLayout == null) return;

        if (inOverlay) {
            if (balanceLayout.getWidth() == 0 || balanceLayout.getHeight() == 0) return;
            balanceCardBounds.set(balanceLayout.getLeft(), balanceLayout.getTop(), balanceLayout.getRight(), balanceLayout.getBottom());
        }

        // Drops a callback left from an earlier return, so it cannot clear balanceReturningToCard
        // after this switch.
        card.setOnFrontContentPresented(null);
        balanceReturningToCard = false;
        AndroidUtilities.removeFromParent(balanceLayout);
        balanceInOverlay = inOverlay;
        if (inOverlay) {
            balanceOverlay.addView(balanceLayout, new FrameLayout.LayoutParams(balanceCardBounds.width(), balanceCardBounds.height(), Gravity.TOP | Gravity.LEFT));
            // Laid out by hand so it has its size at once, before the next layout pass, since the
            // overlay draws it through balanceDrawTransform.
            balanceLayout.layout(0, 0, balanceCardBounds.width(), balanceCardBounds.height());
            updateBalanceOverlayTransform();
        } else {
            card.attachBalanceToCard();
            // Restores the captured card bounds right away so the balance does not jump while the
            // card relayouts.
            balanceLayout.layout(balanceCardBounds.left, balanceCardBounds.top, balanceCardBounds.right, balanceCardBounds.bottom);
            // In 2D mode nothing waits; otherwise the flag stays set until the card calls back
            // that its front face is shown.
            balanceReturningToCard = !card.isUse2D();
            updateBalanceOverlayTransform();
            if (balanceReturningToCard) {
                card.setOnFrontContentPresented(() -> {
                    balanceReturningToCard = false;
                    balanceOverlay.invalidate();
                });
            }
        }
        balanceOverlay.invalidate();
    }


    /**
     * Stores the flag and resets the tab before the null checks, so a pager created later still
     * sees the current state.
     */
    private void setHasCollectibles(boolean has) {
        hasCollectibles = has;
        if (!has) tab = 0;
        if (historyPager == null || historyTabsContainer == null) return;
        if (!has) {
            historySearchTabs.setOpen(false);
            historyPager.setPosition(0);
        }
        updateSearchButtonVisibility();
        cancelHistoryTabsAnimation();
        float target = has ? 1f : 0f;
        // Animates only when the layout is attached and laid out and the target differs; otherwise
        // it jumps straight to the target.
        boolean laidOut = historyLayout.isAttachedToWindow() && historyLayout.isLaidOut();

        // Tabs are filled before growing so they have content while the container expands.
        if (has) historyPager.fillTabs(false);
        if (!laidOut || historyTabsVisibility == target) {
            setHistoryTabsVisibility(target);
            historyPager.fillTabs(false);
        } else {
            // Forced visible for the whole animation even when shrinking to 0, matching the
            // animator-non-null check in setHistoryTabsVisibility().
            historyTabsContainer.setVisibility(View.VISIBLE);
            historyTabsAnimator = ValueAnimator.ofFloat(historyTabsVisibility, target);
            historyTabsAnimator.setDuration(250);
            historyTabsAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
            historyTabsAnimator.addUpdateListener(animation -> setHistoryTabsVisibility((float) animation.getAnimatedValue()));
            historyTabsAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Ignores the end of an animator that was cancelled and replaced, so it cannot
                    // clear the newer one.
                    if (historyTabsAnimator != animation) return;
                    historyTabsAnimator = null;
                    setHistoryTabsVisibility(target);
                    historyPager.fillTabs(false);
                }
            });
            historyTabsAnimator.start();
        }

        // History is rebuilt only when the learn-cells decision has actually changed.
        if (listView == null || showingLearnCells == shouldShowLearnCells()) return;

        updateHistory(false);
    }


    /**
     * Example: visibility 0.5 gives height dp(26), bottom margin -dp(3) and alpha 0.5; at 0 the
     * container is GONE unless an animation is running.
     */
    private void setHistoryTabsVisibility(float visibility) {
        historyTabsVisibility = visibility;
        historyTabsContainer.setVisibility(visibility > 0f || historyTabsAnimator != null ? View.VISIBLE : View.GONE);
        historyTabsContainer.setAlpha(visibility);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) historyTabsContainer.getLayoutParams();
        lp.height = Math.round(AndroidUtilities.dp(52) * visibility);
        lp.bottomMargin = -Math.round(AndroidUtilities.dp(6) * visibility);
        historyTabsContainer.setLayoutParams(lp);
    }


    /**
     * Returning early on an equal value avoids a relayout on every scroll frame.
     */
    private void setSearchButtonsCollapse(float collapse) {
        if (searchButtonsCollapse == collapse) return;
        searchButtonsCollapse = collapse;
        float progress = Math.max(0f, 1f - collapse / SEARCH_BUTTONS_COLLAPSE_END);
        for (int i = 0; i < buttonsContainer.getChildCount(); i++) {
            View child = buttonsContainer.getChildAt(i);
            child.setAlpha(progress);
            child.setPivotY(0);
            child.setScaleY(1f - collapse);
        }
        // Hides the buttons from accessibility as soon as any collapse begins.
        buttonsContainer.setImportantForAccessibility(collapse == 0f ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        buttonsContainer.requestLayout();
    }


    /**
     * True only with no collectibles and a transaction list that has finished loading to its end
     * and holds no transactions.
     */
    private boolean shouldShowLearnCells() {
        return !hasCollectibles && transactionsList != null && transactionsList.allTransactions.isEmpty() && !transactionsList.isLoading() && transactionsList.isEndReached();
    }


    /**
     * If the card is on screen and not floating, scrolls it fully into view. Otherwise it floats
     * the card and restarts a hide timer of bottomOffset plus 260 ms; with bottomOffset at zero or
     * below, no hide is scheduled.
     */
    private void showCardForStickers(long bottomOffset) {
        if (listView == null) return;
        if (historySearchTabs != null) {
            historySearchTabs.dismissKeyboard();
        }
        if (cardFloatTarget <= 0f && isCardOnScreen()) {
            View view = listView.layoutManager.findViewByPosition(cardItemPosition);
            // A negative top means the card is partly hidden above the padding, so the list
            // scrolls back by exactly that amount.
            int top = view.getTop() - listView.getPaddingTop();
            listView.stopScroll();
            if (top < 0) listView.smoothScrollBy(0, top, CubicBezierInterpolator.EASE_OUT_QUINT);
        } else {
            listView.stopScroll();
            animateCardFloat(true);
            // Cancelled first so repeated calls restart the hide timer instead of stacking hides.
            AndroidUtilities.cancelRunOnUIThread(hideCardFloat);
            if (bottomOffset > 0) AndroidUtilities.runOnUIThread(hideCardFloat, bottomOffset + 260);
        }
    }


    private void showInvalidWalletQr() {
        AndroidUtilities.runOnUIThread(() -> BulletinFactory.of(this).createSimpleBulletin(LocaleController.getString(R.string.ScanQrCode), LocaleController.getString(R.string.ErrorOccurred)).show());
    }


    /**
     * Clears the overscroll flag, listener and pending tilt update, and resets any extra card tilt
     * to 0.
     */
    private void stopCardOverscrollTracking() {
        topOverscrollVisible = false;
        if (listView != null) {
            listView.removeEdgeEffectListener(cardOverscrollListener);
            listView.removeCallbacks(updateCardOverscrollTilt);
        }
        if (card != null) {
            card.setAdditionalTilt(0f);
        }
    }


    /**
     * Example: "Tap **here** now" gives start 4, end 10 and text "Tap here now", then end becomes
     * 4 and the span covers "here". With one marker or "****", no span is set, but the markers are
     * still stripped.
     */
    private static SpannableStringBuilder themedSingleLink(String res, int colorKey, Theme.ResourcesProvider resourcesProvider, Runnable onClick) {
        int start = res.indexOf("**");
        int end = res.indexOf("**", start + 1);
        String text = res.replace("**", "");
        // end becomes the length of the link text once the markers are removed
        if (start >= 0 && end >= 0 && end - start > 2) {
            end -= start + 2;
        } else start = -1;

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        if (start >= 0)
            spannable.setSpan(new ThemedLinkSpan(colorKey, resourcesProvider, onClick), start, start + end, 0);
        return spannable;
    }


    /**
     * The link draws without underline, and its color is read from the theme on every draw.
     */
    public static class ThemedLinkSpan extends ClickableSpan {
        private final int colorKey;
        private final Theme.ResourcesProvider resourcesProvider;
        private final Runnable onClick;

        public ThemedLinkSpan(int colorKey, Theme.ResourcesProvider resourcesProvider, Runnable onClick) {
            this.colorKey = colorKey;
            this.resourcesProvider = resourcesProvider;
            this.onClick = onClick;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (onClick != null) onClick.run();
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Theme.getColor(colorKey, resourcesProvider));
        }
    }


    /**
     * Until the wallet is ready, both balance lines show placeholders and sending stays disabled;
     * the address is uppercased before formatting.
     */
    private void update() {
        GramWallet wallet = GramWallet.getInstance(currentAccount);

        updateWalletTopPanel();
        sendButton.setEnabled(wallet.isReady() && wallet.canSend());
        if (!wallet.isReady()) {
            balanceView.setText(loading(0));
            usdBalanceView.setText(loading(1));
        } else {
            updateBalance(wallet.getBalance());
            if (nftsList != null && !nftsList.isLoaded() && !nftsList.isLoading() && nftsList.getError() == null) {
                nftsList.load();
            }

            String address = wallet.getAddress();
            if (!TextUtils.isEmpty(address)) {
                card.setCardNumber(formatAddress(address.toUpperCase()));
            }
        }
    }


    /**
     * Builds icon, space, formatted amount, space and currency label. The icon span and label span
     * are created once and reused, so later setColor calls on the label span reach the current
     * text.
     */
    private void updateBalance(long balance) {
        SpannableStringBuilder balanceText = new SpannableStringBuilder();
        if (gramIcon == null) {
            gramIcon = new SpannableString("G");
            balanceGramIconSpan = card.createBalanceDiamondSpan();
            ((SpannableString) gramIcon).setSpan(balanceGramIconSpan, 0, gramIcon.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        balanceText.append(gramIcon).append(" ").append(WalletCardComponent.formatBalance(balance)).append(" ");
        int labelStart = balanceText.length();
        balanceText.append(LocaleController.getString(R.string.GramCurrency));
        if (balanceGramLabelSpan == null) {
            balanceGramLabelSpan = new BalanceLabelSpan(0xFF6DDCFF);
        }
        balanceText.setSpan(balanceGramLabelSpan, labelStart, balanceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        balanceView.setText(balanceText);

        CharSequence usdBalance = GramWallet.getInstance(currentAccount).formatCurrency(balance);
        // An empty fiat value shows the placeholder rather than blank text.
        if (TextUtils.isEmpty(usdBalance)) {
            usdBalanceView.setText(loading(1));
        } else {
            usdBalanceView.setText(usdBalance);
        }
        updateBalanceTransitionColors(balanceTransitionProgress);
    }


    /**
     * Returns without change when no bounds were captured, the anchor is detached or the card
     * gives no face transform. It maps the card-space corners through the face transform, computes
     * the same corners at the anchor scaled by 18/23, and blends the two sets. A matrix is then
     * solved from the local corners to the blended corners.
     */
    final void updateBalanceOverlayTransform() {
        if (balanceCardBounds.isEmpty() || !actionBarBalanceAnchor.isAttachedToWindow() || !card.getFrontFaceTransform(balanceOverlay, balanceFaceTransform)) return;

        float widthLocal = balanceCardBounds.width();
        float heightLocal = balanceCardBounds.height();
        for (int i = 0; i < 4; i++) {
            float x = i == 1 || i == 2 ? widthLocal : 0f;
            float y = i >= 2 ? heightLocal : 0f;
            balanceLocalCorners[i * 2] = x;
            balanceLocalCorners[i * 2 + 1] = y;
            balanceProjectedCorners[i * 2] = balanceCardBounds.left + x;
            balanceProjectedCorners[i * 2 + 1] = balanceCardBounds.top + y;
        }
        balanceFaceTransform.mapPoints(balanceProjectedCorners);

        balanceOverlay.getLocationInWindow(balanceOverlayLocation);
        actionBarBalanceAnchor.getLocationInWindow(balanceTargetLocation);
        float targetScale = BALANCE_TO_ACTION_BALANCE_SCALE;
        // The width passed is the action bar balance width in unscaled card units, that is,
        // divided by the target scale.
        card.setBalanceTransition(balanceTransitionProgress, actionBarBalance.getWidth() / targetScale);
        float targetLeft = balanceTargetLocation[0] - balanceOverlayLocation[0];
        // Centres vertically on the anchor: with a height of 100 px, the scaled height is about
        // 78.3, so the top sits about 39.1 px above the anchor's y.
        float targetTop = balanceTargetLocation[1] - balanceOverlayLocation[1] - heightLocal * targetScale * 0.5f;
        for (int i = 0; i < 4; i++) {
            float targetX = targetLeft + balanceLocalCorners[i * 2] * targetScale;
            float targetY = targetTop + balanceLocalCorners[i * 2 + 1] * targetScale;
            balanceTransitionCorners[i * 2] = AndroidUtilities.lerp(balanceProjectedCorners[i * 2], targetX, balanceTransitionProgress);
            balanceTransitionCorners[i * 2 + 1] = AndroidUtilities.lerp(balanceProjectedCorners[i * 2 + 1], targetY, balanceTransitionProgress);
        }
        // setPolyToPoly returns false for a degenerate quad, and then the previous matrix is kept.
        if (nextBalanceDrawTransform.setPolyToPoly(balanceLocalCorners, 0, balanceTransitionCorners, 0, 4) && !balanceDrawTransform.equals(nextBalanceDrawTransform)) {
            balanceDrawTransform.set(nextBalanceDrawTransform);
            balanceOverlay.invalidate();
        }
        card.setBalanceDiamondTransform(balanceFaceTransform, balanceDrawTransform);

        // The fiat line grows from 1 to 23/21, about 1.095, at full progress; the top-left pivot
        // makes it grow right and down.
        float usdScale = AndroidUtilities.lerp(1f, 23f / 21f, balanceTransitionProgress);
        usdBalanceView.setPivotX(0);
        usdBalanceView.setPivotY(0);
        usdBalanceView.setScaleX(usdScale);
        usdBalanceView.setScaleY(usdScale);
    }


    /**
     * A back-swipe cannot start while the gift stickers report an interaction, so a drag on them
     * is not taken as a slide.
     */
    @Override
    public boolean canBeginSlide() {
        return (giftStickers == null || !giftStickers.isInteracting()) && super.canBeginSlide();
    }


    /**
     * At value 0 the balance uses card colours (white text, sticker tints); at 1 it uses theme
     * colours. The label span fades out as value rises, for example 0.5 gives alpha round(127.5) =
     * 128.
     */
    private void updateBalanceTransitionColors(float value) {
        int normalColor = getThemedColor(Theme.key_windowBackgroundWhiteBlackText);
        balanceView.setTextColor(AndroidUtilities.lerpColor(0xFFFFFFFF, normalColor, value));
        usdBalanceView.setTextColor(AndroidUtilities.lerpColor(
            card.stickerColor(0xFF87EFFF),
            ColorUtils.setAlphaComponent(normalColor, Math.round(255 * 0.56f)), value));
        if (balanceGramIconSpan != null) {
            balanceGramIconSpan.setOverrideColor(AndroidUtilities.lerpColor(
                0xFFFFFFFF,
                getThemedColor(Theme.key_featuredStickers_addButton), value));
        }
        if (balanceGramLabelSpan != null) {
            balanceGramLabelSpan.setColor(ColorUtils.setAlphaComponent(
                card.stickerColor(0xFF6DDCFF),
                Math.round(255 * (1f - value))));
        }
        // The spans were changed in place, so only this invalidate makes the new colours appear.
        balanceView.invalidate();
    }


    /**
     * Derives one colour for both buttons from the theme accent and guid, then clamps its
     * lightness by background. A background lightness of 0.3 counts as dark and clamps to 0.55..1;
     * at 0.9 it clamps to 0..0.7.
     */
    private void updateButtonColors(float[] guid) {
        ButtonWithCounterView[] buttons = new ButtonWithCounterView[] { addFundsButton, sendButton };
        if (buttons[0] == null || buttons[1] == null) return;

        float lightness = WalletGiftPalette.lightness(getThemedColor(Theme.key_windowBackgroundGray));
        boolean dark = lightness < 0.6f;
        int targetColor = WalletGiftPalette.clampLightness(
            WalletGiftPalette.cardTone(getThemedColor(Theme.key_featuredStickers_addButton), guid),
            dark ? 0.25f + lightness : 0f,
            dark ? 1f : lightness - 0.2f);
        // Skips restyling when the clamped colour is unchanged, so repeated calls cost nothing.
        if (targetColor == buttonColor) return;
        buttonColor = targetColor;

        // Light button colours (luminance above 0.55) get black text, and the rest get the theme's
        // button text colour.
        final boolean useDarkText = ColorUtils.calculateLuminance(targetColor) > 0.55f;
        final int textColor = useDarkText ? 0xFF000000 : getThemedColor(Theme.key_featuredStickers_buttonText);
        for (ButtonWithCounterView button : buttons) {
            button.setColor(targetColor);
            button.setTextColor(textColor);
        }
    }


    private void updateCardTilt() {
        if (listView == null || card == null) {
            return;
        }
        float topOverscroll = listView.getEdgeEffectDistance(1);
        float bottomOverscroll = listView.getEdgeEffectDistance(3);
        // Each overscroll adds at most 10 of tilt, 40 per unit of edge distance, with top and
        // bottom in opposite directions; a top distance of 0.1 gives -4.
        float overscrollTilt = -Math.min(10f, topOverscroll * 40f) + Math.min(10f, bottomOverscroll * 40f);
        // The collapse tilt is max(0, sqrt(p)*90 - 10 + p*10). For p=0 that is 0, for p=0.25 it is
        // 45 - 10 + 2.5 = 37.5, and for p=1 it is 90.
        card.setAdditionalTilt(overscrollTilt + Math.max(0f,
            (float) Math.sqrt(Utilities.clamp01(balanceTransitionProgress)) * 90f - 10f
                + balanceTransitionProgress * 10f));
        // The gyroscope share falls quickly as the card collapses; p=0.5 leaves about 0.2.
        card.setUseGyroscope(1f - (float) Math.pow(balanceTransitionProgress, 0.33f));
    }


    private void updateWalletTopPanel() {
        if (walletTopPanel == null) {
            return;
        }
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        // Visibility changes animate only once the panel is attached and laid out, so the first
        // state is applied without motion.
        boolean animated = walletTopPanel.isAttachedToWindow() && walletTopPanel.isLaidOut();
        walletTopPanel.setViewVisible(waltButton, wallet.hasWaltBalance(), animated);

        long oldWalletsBalance = wallet.getBalanceOfPreviousWallets();
        // A notice shows only when the balance is above the fixed threshold, and its text is
        // updated only while it is visible.
        boolean oldWalletsVisible = oldWalletsBalance > 500000000L;
        if (oldWalletsVisible) {
            oldWalletsButtonText.setText(formatWalletNoticeBalance(
                oldWalletsBalance,
                R.string.WalletOldWalletsBalance));
        }
        walletTopPanel.setViewVisible(oldWalletsButton, oldWalletsVisible, animated);

        long earningsBalance = StarsController
            .getTonInstance(currentAccount)
            .getBalance().amount;
        boolean earningsVisible = earningsBalance > 500000000L;
        if (earningsVisible) {
            gramEarningsButtonText.setText(formatWalletNoticeBalance(
                earningsBalance,
                R.string.WalletGramEarningsBalance));
        }
        walletTopPanel.setViewVisible(gramEarningsButton, earningsVisible, animated);
    }


    private void updateHistory(boolean animated) {
        boolean shouldShowLearn = shouldShowLearnCells();
        // When the list switches between learn cells and history, every scroll is stopped and the
        // list is rebuilt without animation and reset to the top. The balance is repositioned
        // after layout, because the card row may have moved.
        if (listView != null && showingLearnCells != shouldShowLearn) {
            showingLearnCells = shouldShowLearn;
            listView.stopScroll();
            for (UniversalRecyclerView historyList : historyLists) {
                if (historyList != null) {
                    historyList.stopScroll();
                }
            }
            listView.adapter.update(false);
            listView.layoutManager.scrollToPositionWithOffset(0, 0);
            listView.post(this::updateBalancePosition);
        }
        if (!shouldShowLearn) {
            for (UniversalRecyclerView historyList : historyLists) {
                if (historyList != null) {
                    updateHistoryPage(historyList, animated);
                }
            }
            if (historyLayout != null) {
                // Posting lets paging run after the adapter update has been laid out.
                historyLayout.post(this::loadMoreTransactions);
                historyLayout.post(this::loadMoreNfts);
            }
        }
    }


    final void updateHistoryPage(UniversalRecyclerView historyList, boolean animated) {
        // Read before the update. A page that sat at the top stays pinned there even when new rows
        // are inserted above.
        final boolean canScrollUp = historyList.canScrollVertically(-1);
        historyList.adapter.update(animated);
        historyList.invalidateItemDecorations();
        if (!canScrollUp) {
            historyList.layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }


    private void updatePasswordState(TL_account.Password passwordState) {
        loadedPassword = true;
        hasPassword = passwordState.has_password;
        if (listView != null && listView.adapter != null) {
            listView.adapter.update(true);
        }
    }


    /**
     * Needs every view it positions and returns silently if any is missing. It works out the
     * progress, places and scales the card in cardLayer, overrides that while floating, then moves
     * the balance and fades the title.
     */
    final void updateBalancePosition() {
        if (listView == null || card == null || balanceLayout == null || actionBarBalanceAnchor == null || balanceOverlay == null || actionBar == null) return;

        balanceOverlay.bringToFront();
        View item = listView.layoutManager.findViewByPosition(cardItemPosition);

        float progress;
        // The card row may be recycled off-screen; progress is then 1 if the list is past it and 0
        // if it is still below.
        if (item == null) {
            progress = (listView.layoutManager.findFirstVisibleItemPosition() > cardItemPosition) ? 1f : 0f;
        } else {
            // Shows how far the row has slid under the top padding: padding 100, top -50 and
            // height 300 give 150/300 = 0.5, clamped to 0..1.
            progress = Utilities.clamp((listView.getPaddingTop() - item.getTop()) / (float) item.getHeight(), 1f, 0f);
        }
        cardCollapseProgress = progress;
        final boolean floating = cardFloatTarget > 0 || cardFloat > 0;
        if (floating) {
            // With a float target set, the list transition is cancelled; while returning, it is
            // scaled down by the remaining cardFloat.
            progress = cardFloatTarget > 0 ? 0 : progress * (1 - cardFloat);
        }
        balanceTransitionProgress = progress;
        updateCardTilt();

        float cardScale = AndroidUtilities.lerp(1f, 0.8f, balanceTransitionProgress);
        float offsetY = 0;
        if (item != null) {
            // Pushes the card down by half the row height plus 24dp at full progress, in time with
            // the 0.8 scale.
            offsetY = balanceTransitionProgress * Math.max(0, item.getHeight() / 2f + AndroidUtilities.dp(24));
        }
        final float scale = cardScale;
        card.setPivotX(card.getWidth() * 0.5f);
        card.setPivotY(0);
        card.setScaleX(scale);
        card.setScaleY(scale);
        final boolean showCard =
            floating ||
            item != null
                && progress < 1f
                && item.getBottom() > listView.getPaddingTop()
                && item.getTop() < listView.getHeight() - listView.getPaddingBottom();
        // The card fades only over the last quarter of progress: 0.875 gives alpha 0.5.
        card.setAlpha(1f - Utilities.clamp01(AndroidUtilities.ilerp(progress, 0.75f, 1f)));
        card.setVisibility(showCard ? View.VISIBLE : View.INVISIBLE);
        if (item != null) {
            listView.getLocationInWindow(cardListLocation);
            cardLayer.getLocationInWindow(cardLayerLocation);
            // The window-position difference maps the row's place in the list into cardLayer
            // coordinates, and the card is centred over the shadow view.
            card.setTranslationX(cardListLocation[0] - cardLayerLocation[0] + item.getX() + cardShadowView.getX() + (cardShadowView.getWidth() - card.getWidth()) / 2f);
            card.setTranslationY(cardListLocation[1] - cardLayerLocation[1] + item.getY() + cardShadowView.getY() + offsetY);
        }

        float x = (cardLayer.getWidth() - card.getWidth()) / 2f;
        if (floating) {
            // the floating card sits under the action bar and blends back into its list slot as that slot approaches
            final boolean returnAfterSend = cardFloatTarget == 0;
            final float f = this.cardFloat;
            // Scale and alpha of the floating card. When returning, f=0.5 gives scale 0.75 and
            // alpha 0.5; otherwise scale 0.84 + 0.06*min(1, 0.9) = 0.894 and alpha 1.
            final float fs = returnAfterSend ? 0.6f + 0.3f * f : 0.84f + 0.06f * Math.min(1f, 1.8f * f);
            final float fa = returnAfterSend ? f : Math.min(1f, 2f * f);
            float y = 0;
            actionBar.getLocationInWindow(cardListLocation);
            cardLayer.getLocationInWindow(cardLayerLocation);
            y = cardListLocation[1] - cardLayerLocation[1] + actionBar.getHeight() + AndroidUtilities.dp(4) - (1f - f) * (returnAfterSend ? 0f : this.card.getHeight() * 0.35f);
            if (returnAfterSend) {
                y += (0.9f - fs) * this.card.getHeight() / 2f;
            }
            float s = fs;
            float a = fa;
            boolean followList = item != null;
            if (followList) {
                listView.getLocationInWindow(cardListLocation);
                final float tx = cardListLocation[0] - cardLayerLocation[0] + item.getX() + cardShadowView.getX() + (cardShadowView.getWidth() - card.getWidth()) / 2f;
                final float ty = cardListLocation[1] - cardLayerLocation[1] + item.getY() + cardShadowView.getY();
                // Blends toward the row once the floating card is within half a card height above
                // it. At full blend it hands off through finishCardFloat, reruns this method and
                // returns, so the values below are not applied.
                final float ka = Utilities.clamp01(1f - (y - ty) / (card.getHeight() * 0.5f));
                if (ka >= 1f) {
                    finishCardFloat();
                    updateBalancePosition();
                    return;
                }
                x  = AndroidUtilities.lerp(x, tx, ka);
                y  = AndroidUtilities.lerp(y, ty, ka);
                s  = AndroidUtilities.lerp(s, 1f, ka);
                a  = AndroidUtilities.lerp(a, 1f, ka);
            }
            card.setPivotX(card.getWidth() * 0.5f);
            card.setPivotY(0);
            card.setScaleX(s);
            card.setScaleY(s);
            card.setTranslationX(x);
            card.setTranslationY(y);
            card.setAlpha(a);
        }

        // The balance moves into the overlay as soon as the card has started to collapse.
        setBalanceInOverlay(progress > 0f);
        updateBalanceTransitionColors(balanceTransitionProgress);

        final float fp = balanceInOverlay ? 1f : 0f;
        if (fp > 0) {
            updateBalanceOverlayTransform();
        }
        float alpha = 1f - progress;
        // The titles fade with progress and rise by up to 8dp.
        float dy = -AndroidUtilities.dp(8) * (1f - alpha);
        if (actionBar.getTitleTextView() != null) {
            actionBar.getTitleTextView().setAlpha(alpha);
            actionBar.getTitleTextView().setTranslationY(dy);
        }
        if (actionBar.getTitleTextView2() != null) {
            actionBar.getTitleTextView2().setAlpha(alpha);
            actionBar.getTitleTextView2().setTranslationY(dy);
        }
    }


    private void updateSearchButtonVisibility() {
        if (historySearchTabs == null || historyPager == null) {
            return;
        }
        // The button visibility is always set to 0 whenever both views exist.
        historySearchTabs.setButtonVisibility(0f);
    }


    final void updateTermsVisibility() {
        if (tosText == null || listView == null) {
            return;
        }
        // Terms show only in learn mode and only when the list can scroll no further down. The
        // running animation is cancelled first, so a pending fade-in cannot undo a hide.
        boolean shouldShow = showingLearnCells && !listView.canScrollVertically(1);
        if (termsVisible == shouldShow) {
            return;
        }
        termsVisible = shouldShow;
        tosText.animate().cancel();
        if (shouldShow) {
            tosText.setVisibility(View.VISIBLE);
            tosText.animate().alpha(1f).setDuration(180).setInterpolator(CubicBezierInterpolator.EASE_OUT).start();
        } else {
            tosText.setAlpha(0f);
            tosText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Trims the text first. Text with no scheme is retried with an https prefix and used only if
     * its host passes isTelegramHost; otherwise the plain parse is returned.
     */
    public static Uri walletQrUri(String rawText) {
        Uri uri = Uri.parse(rawText.trim());
        if (uri.getScheme() == null) {
            Uri telegramUri = Uri.parse("https://" + rawText.trim());
            if (isTelegramHost(telegramUri.getHost())) {
                return telegramUri;
            }
        }
        return uri;
    }


    /**
     * Returns a name only for a passing host with exactly one path segment that is not "sendgrams"
     * in any case. The name must be a letter followed by 3 to 31 letters, digits or underscores,
     * so "abc" fails and "a_bc" passes; anything else gives null.
     */
    @Nullable
    public static String walletQrUsername(Uri uri) {
        if (!isTelegramHost(uri.getHost())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() != 1) {
            return null;
        }
        String username = segments.get(0);
        if ("sendgrams".equalsIgnoreCase(username)) {
            return null;
        }
        return username.matches("[a-zA-Z][a-zA-Z0-9_]{3,31}") ? username : null;
    }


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
                // The background height comes from getMetadata().getPanelHeight(), rounded up, and its alpha
                // from getMetadata().getShownFraction() scaled by 255. When the rounded height is not
                // positive, no background is drawn.
                int solidHeight = (int) Math.ceil(getMetadata().getPanelHeight());
                if (solidHeight > 0) {
                    solidBackground.getPaint().setColor(WalletActivity.this.getThemedColor(Theme.key_windowBackgroundWhite));
                    solidBackground.setBounds(0, 0, getWidth(), solidHeight);
                    solidBackground.setAlpha((int) (getMetadata().getShownFraction() * 255f));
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


    /**
     * Only TL_starGiftUnique gifts open a StarGiftSheet with card controls; any other gift type
     * falls through to openCollectibleSheet. The colour and card delegates are attached only while
     * giftStickers exists, and each callback reads the field again when called instead of keeping
     * a copy.
     */
    public void openWalletCollectible(final TL_wallet.nftItem nft) {
        final TL_stars.TL_starGiftUnique gift;
        if (nft.gift instanceof TL_stars.TL_starGiftUnique) {
            gift = (TL_stars.TL_starGiftUnique) nft.gift;
        } else {
            openCollectibleSheet(getContext(), nft, getResourceProvider());
            return;
        }
        StarGiftSheet sheet = new StarGiftSheet(getContext(), this.currentAccount, 0L, getResourceProvider()).setWalletCollectible(nft);
        if (this.giftStickers != null) {
            sheet.setWalletColorDelegate(new StarGiftSheet.WalletColorDelegate() {
                @Override
                public boolean isAllowed() {
                    return WalletGiftStickers.isCardBgGift(WalletActivity.this.currentAccount, gift.slug);
                }

                @Override
                public boolean isApplied() {
                    return WalletActivity.this.giftStickers != null && WalletActivity.this.giftStickers.isColorApplied(nft);
                }

                @Override
                public void toggle() {
                    if (WalletActivity.this.giftStickers != null) {
                        WalletActivity.this.giftStickers.toggleColor(nft);
                    }
                }
            });
            sheet.setWalletCardDelegate(new StarGiftSheet.WalletCardDelegate() {
                @Override
                public boolean isOnCard() {
                    return WalletActivity.this.giftStickers != null && WalletActivity.this.giftStickers.isOnCard(nft);
                }

                @Override
                public void toggle() {
                    if (WalletActivity.this.giftStickers != null) {
                        WalletActivity.this.giftStickers.toggle(nft);
                    }
                }
            });
        }
        // The sheet is filled with the gift's slug and the gift itself before showDialog presents
        // it.
        showDialog(sheet.set(gift.slug, gift, null));
    }


    /**
     * Walks only the rows currently attached to the transactions list, so a matching row that is
     * scrolled out of view gives null. prepareSendLanding scrolls the matching row to the top of
     * that list.
     */
    public TransactionCell findSendLanding(TL_wallet.walletTransaction transaction) {
        UniversalRecyclerView recyclerView = this.historyLists[0];
        if (recyclerView == null) {
            return null;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof TransactionCell) {
                TransactionCell cell = (TransactionCell) child;
                if (cell.matches(transaction)) {
                    return cell;
                }
            }
        }
        return null;
    }


    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.WalletTitle);
    }


    @Override
    public boolean onBackPressed(boolean invoked) {
        if (this.scanOverlay != null) {
            if (invoked) {
                this.scanOverlay.close();
            }
            return false;
        }
        if (this.historySearchTabs != null && this.historySearchTabs.isOpen()) {
            if (invoked) {
                this.historySearchTabs.setOpen(false);
            }
            return false;
        }
        return super.onBackPressed(invoked);
    }


    @Override
    public void onBeginSlide() {
        if (this.headerSnapHelper != null) {
            this.headerSnapHelper.cancelGesture();
        }
        if (this.listView != null) {
            this.listView.stopScroll();
        }
        UniversalRecyclerView currentHistoryList = getCurrentHistoryList();
        if (currentHistoryList != null) {
            currentHistoryList.stopScroll();
        }
        super.onBeginSlide();
    }


    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.object instanceof TL_wallet.nftItem) {
            openWalletCollectible((TL_wallet.nftItem) item.object);
        } else if (item.id == -10001 && this.nftsList != null) {
            // item -10001 asks for the next page of collectibles
            this.nftsList.load();
        } else if (item.object instanceof TL_wallet.walletTransaction) {
            openTransactionSheet(getContext(), this.currentAccount, (TL_wallet.walletTransaction) item.object, null, null, getResourceProvider());
        }
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Notifications are shared by all accounts, so events for another account are ignored.
        if (account != this.currentAccount) {
            return;
        }
        // A null balanceView means the views are not built yet, and the wallet update is skipped.
        if (id == NotificationCenter.walletUpdate && this.balanceView != null) {
            update();
            Iterator<Runnable> it = this.updateRunnables.iterator();
            while (it.hasNext()) {
                Runnable runnable = it.next();
                runnable.run();
            }
        } else if (id == NotificationCenter.starBalanceUpdated) {
            updateWalletTopPanel();
        } else if (id == NotificationCenter.didSetOrRemoveTwoStepPassword) {
            // A password object in the payload is applied directly; otherwise the state is fetched
            // again.
            if (args.length > 0 && (args[0] instanceof TL_account.Password)) {
                updatePasswordState((TL_account.Password) args[0]);
            } else {
                requestPassword();
            }
        } else if (id == NotificationCenter.walletTransactionsUpdate && args.length > 0 && args[0] == this.transactionsList) {
            if (this.listView == null || this.listView.adapter == null) {
                return;
            }
            // An empty list with more pages still available starts a load, so the first page
            // arrives without the user scrolling.
            if (this.transactionsList.transactions.isEmpty() && !this.transactionsList.isEndReached()) {
                this.transactionsList.load();
            }
            updateHistory(true);
        }
    }


    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        GramWallet wallet = GramWallet.getInstance(this.currentAccount);
        updateWalletTopPanel();
        items.add(UItem.asCustomShadow(this.walletTopPanelContainer));
        this.cardItemPosition = items.size();
        items.add(UItem.asCustomShadow(this.cardShadowView, true));
        items.add(UItem.asCustomShadow(this.buttonsContainer));
        boolean shouldShowLearnCells = shouldShowLearnCells();
        this.showingLearnCells = shouldShowLearnCells;
        if (shouldShowLearnCells) {
            items.add(LearnCell.Factory.of(R.drawable.wallet_learn_instant, LocaleController.getString(R.string.WalletSendInstantly), LocaleController.getString(R.string.WalletSendInstantlyInfo)));
            items.add(LearnCell.Factory.of(R.drawable.wallet_learn_fees, LocaleController.getString(R.string.WalletNoFees), LocaleController.getString(R.string.WalletNoFeesInfo)));
            items.add(LearnCell.Factory.of(R.drawable.wallet_learn_verified, LocaleController.getString(R.string.WalletBlockchainVerified), LocaleController.getString(R.string.WalletBlockchainVerifiedInfo)));
            items.add(UItem.asCustomShadow(this.tosSpacer));
        } else if (this.historyLayout != null) {
            // The protect banner appears only when the password state has loaded, no password is
            // set and the balance is above 500000000.
            if (this.loadedPassword && !this.hasPassword && wallet.getBalance() > 500000000) {
                items.add(UItem.asCustom(this.protectAccountContainer));
            }
            items.add(UItem.asFullscreenCustom(this.historyLayout, 0, true));
        }
        // Every rebuild hides the terms text: any running fade is cancelled, alpha goes to 0 and
        // the view becomes INVISIBLE (4), which keeps its layout space, and termsVisible goes back
        // to false.
        if (this.tosText != null) {
            this.termsVisible = false;
            this.tosText.animate().cancel();
            this.tosText.setAlpha(0.0f);
            this.tosText.setVisibility(4);
        }
    }


    @Override
    public boolean onFragmentCreate() {
        // Prepares the card material from the application context before any card view exists.
        WalletCard2DMaterial.prewarm(ApplicationLoader.applicationContext);
        getNotificationCenter().addWeakObserver(this, NotificationCenter.walletUpdate);
        getNotificationCenter().addWeakObserver(this, NotificationCenter.starBalanceUpdated);
        getNotificationCenter().addWeakObserver(this, NotificationCenter.walletTransactionsUpdate);
        getNotificationCenter().addWeakObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword);
        GramWallet wallet = GramWallet.getInstance(this.currentAccount);
        this.nftsList = wallet.getCollectibles();
        this.nftsList.subscribe(this.onNftsChanged);
        // Runs any earlier listener handle before replacing it, so repeated creation never leaves
        // two listeners running.
        if (this.cancelListen != null) {
            this.cancelListen.run();
        }
        this.cancelListen = wallet.listen();
        requestPassword();
        return super.onFragmentCreate();
    }


    @Override
    public void onFragmentDestroy() {
        destroyScanOverlay();
        AndroidUtilities.cancelRunOnUIThread(this.hideCardFloat);
        if (this.cardFloatAnimator != null) {
            this.cardFloatAnimator.cancel();
        }
        if (this.giftStickers != null) {
            this.giftStickers.dispose();
        }
        if (this.card != null) {
            this.card.setOnFrontContentPresented(null);
        }
        this.balanceReturningToCard = false;
        cancelHistoryTabsAnimation();
        if (this.nftsList != null) {
            this.nftsList.unsubscribe(this.onNftsChanged);
        }
        stopCardOverscrollTracking();
        if (this.headerSnapHelper != null) {
            this.headerSnapHelper.attachToRecyclerView(null);
        }
        getNotificationCenter().removeObserver(this, NotificationCenter.walletUpdate);
        getNotificationCenter().removeObserver(this, NotificationCenter.starBalanceUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.walletTransactionsUpdate);
        getNotificationCenter().removeObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword);
        AndroidUtilities.removeFromParent(this.balanceOverlay);
        if (this.transactionsList != null) {
            this.transactionsList.cancel();
        }
        super.onFragmentDestroy();
        if (this.cancelListen != null) {
            this.cancelListen.run();
            this.cancelListen = null;
        }
    }


    @Override
    public void onInsets(int left, int top, int right, int bottom) {
        // Applies the bottom inset as list padding with clipToPadding off, so rows scroll behind
        // the navigation area while the last row can still scroll clear of it. The terms text sits
        // 24dp above that inset.
        this.listView.setPadding(0, 0, 0, bottom);
        this.listView.setClipToPadding(false);
        if (this.tosText != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.tosText.getLayoutParams();
            lp.bottomMargin = bottom + AndroidUtilities.dp(24.0f);
            this.tosText.setLayoutParams(lp);
        }
    }


    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        if (view instanceof WalletGiftCell) {
            if (this.giftStickers != null) {
                this.giftStickers.showMenu((WalletGiftCell) view);
                return true;
            }
            return false;
        }
        return false;
    }


    @Override
    public void onPause() {
        // The scanner overlay is destroyed on pause and does not come back on resume.
        super.onPause();
        destroyScanOverlay();
    }


    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        // 44 is the camera request for the QR scanner
        if (requestCode == 44 && getParentActivity() != null) {
            // A first result of 0 (PERMISSION_GRANTED) retries opening the scanner; a denial or an
            // empty result shows a dialog offering the system settings.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                openWalletQrScanner();
            } else {
                new AlertDialog.Builder(getParentActivity()).setMessage(AndroidUtilities.replaceTags(LocaleController.getString(R.string.QRCodePermissionNoCameraWithHint))).setPositiveButton(LocaleController.getString(R.string.PermissionOpenSettings), (dialog, which) -> {
                    try {
                        // A package: URI with APPLICATION_DETAILS_SETTINGS opens this app's
                        // settings page; if the start fails, the exception is only logged.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + ApplicationLoader.applicationContext.getPackageName()));
                        getParentActivity().startActivity(intent);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }).setNegativeButton(LocaleController.getString(R.string.ContactsPermissionAlertNotNow), null).setTopAnimation(R.raw.permission_request_camera, 72, false, Theme.getColor(Theme.key_dialogTopBackground)).setTopBackgroundColorKey(Theme.key_dialogTopBackground, null).show();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (this.actionBar != null) {
            this.actionBar.post(this::attachBalanceOverlay);
        }
        GramWallet wallet = GramWallet.getInstance(this.currentAccount);
        wallet.invalidateState();
        if (this.nftsList != null && wallet.isReady()) {
            this.nftsList.invalidate();
        }
        update();
        if (this.listView != null) {
            updateHistory(true);
        }
    }


    @Override
    public void onThemeColorsChanged() {
        super.onThemeColorsChanged();
        try {
            if (this.balanceView != null && this.usdBalanceView != null && this.card != null) {
                updateBalanceTransitionColors(this.balanceTransitionProgress);
            }
            if (this.card != null && this.addFundsButton != null && this.sendButton != null) {
                updateButtonColors(this.card.getStickerStyle());
            }
            if (this.tosText != null) {
                this.tosText.invalidate();
            }
            if (this.oldWalletsButtonText != null) {
                this.oldWalletsButtonText.invalidate();
            }
            if (this.gramEarningsButtonText != null) {
                this.gramEarningsButtonText.invalidate();
            }
            if (this.walletTopPanel != null) {
                this.walletTopPanel.invalidate();
            }
        } catch (Exception exception) {
            FileLog.e(exception);
        }
    }


    /**
     * Switches to the transactions page, rebuilds history without animation and scrolls the main
     * list to the top. It then updates the inner adapter synchronously so its items are current
     * before the search.
     */
    public void prepareSendLanding(TL_wallet.walletTransaction transaction) {
        showTransactions();
        updateHistory(false);
        if (this.listView != null) {
            this.listView.stopScroll();
            this.listView.layoutManager.scrollToPositionWithOffset(0, 0);
            UniversalRecyclerView recyclerView = this.historyLists[0];
            if (recyclerView != null) {
                recyclerView.stopScroll();
                recyclerView.adapter.update(false);
                for (int position = 0; position < recyclerView.adapter.getItemCount(); position++) {
                    UItem item = recyclerView.adapter.getItem(position);
                    if (item != null && (item.object instanceof TL_wallet.walletTransaction)) {
                        TL_wallet.walletTransaction itemTransaction = (TL_wallet.walletTransaction) item.object;
                        // A row matches when its source object is the same instance as the
                        // transaction or when GramWallet.transactionMatches accepts it; the first
                        // match is scrolled to the top. With no match, both lists stay at the top.
                        if (TransactionCell.Factory.sourceOf(itemTransaction) == transaction || GramWallet.transactionMatches((TL_wallet.walletTransaction) item.object, transaction)) {
                            recyclerView.layoutManager.scrollToPositionWithOffset(position, 0);
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * Closes search first. If no collectibles exist yet, only the pending flag is set, and the
     * pager is not moved to page 1.
     */
    public void showCollectibles() {
        if (this.historySearchTabs != null) {
            this.historySearchTabs.setOpen(false);
        }
        if (!this.hasCollectibles) {
            this.pendingShowCollectibles = true;
            return;
        }
        this.pendingShowCollectibles = false;
        this.tab = 1;
        if (this.historyPager != null) {
            this.historyPager.setPosition(1);
        }
    }


    /**
     * Clearing the pending flag stops a later arrival of collectibles from pulling the pager away
     * from transactions.
     */
    public void showTransactions() {
        this.pendingShowCollectibles = false;
        if (this.historySearchTabs != null) {
            this.historySearchTabs.setOpen(false);
        }
        this.tab = 0;
        if (this.historyPager != null) {
            this.historyPager.setPosition(0);
        }
    }


    @Override
    public boolean isSupportEdgeToEdge() {
        return true;
    }


    /**
     * The owner must pass touch events to onTouchEvent, report scrolling through onUserScroll and
     * report the end of nested scrolls through onNestedScrollStopped, because SnapHelper itself
     * only hears about flings and settling. A snap needs a gesture judged vertical that actually
     * scrolled, and each such gesture allows at most one snap.
     */
    public class WalletHeaderSnapHelper extends SnapHelper {

        /**
         * Null until attachToRecyclerView runs; most methods do nothing while it is null.
         */
        private UniversalRecyclerView recyclerView;

        private boolean touchInProgress;
        private float touchStartX, touchStartY;
        private boolean verticalGesture;
        /**
         * Set only by a vertical gesture that scrolled, and cleared by findSnapView, so a settle
         * with no new gesture never snaps again.
         */
        private boolean userSnapPending;

        private WalletHeaderSnapHelper() {
        }

        @Override
        public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
            // The x distance is always 0; y aligns the view's decorated top with the top padding,
            // e.g. top 140 and padding 40 gives a 100 px scroll down.
            return new int[] { 0, layoutManager.getDecoratedTop(targetView) - layoutManager.getPaddingTop() };
        }

        /**
         * Both the outer list and the current history list must be idle; a missing history list
         * counts as idle, but a missing outer list does not.
         */
        private boolean isIdle() {
            if (recyclerView == null || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return false;
            UniversalRecyclerView historyList = getCurrentHistoryList();
            return historyList == null || historyList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        }

        /**
         * Also drops any queued snapWhenIdle so an old snap cannot fire during a new touch.
         */
        public void cancelGesture() {
            touchInProgress = false;
            verticalGesture = false;
            userSnapPending = false;
            if (recyclerView != null) {
                recyclerView.removeCallbacks(snapWhenIdle);
            }
        }

        /**
         * Each move recomputes the vertical flag from the total offset since the down point, so a
         * gesture can switch between vertical and not.
         */
        public void onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    cancelGesture();
                    touchInProgress = true;
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    float dx = Math.abs(event.getX() - touchStartX);
                    float dy = Math.abs(event.getY() - touchStartY);
                    // With a slop of 16 px, dx 20 and dy 40 counts as vertical (40 > 16 and 40 >
                    // 30), but dx 30 and dy 40 does not (40 < 45).
                    verticalGesture = dy > ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop() && dy > dx * 1.5f;
                    // A drag that stops looking vertical drops any pending snap.
                    if (!verticalGesture) userSnapPending = false;
                    // Lifting the finger keeps the final vertical flag but ends the touch, so
                    // findSnapView may act afterwards.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) touchInProgress = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cancelGesture();
                    break;
            }
        }

        public void onUserScroll() {
            if (verticalGesture) userSnapPending = true;
        }

        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            // Returning NO_POSITION makes SnapHelper fall back to an ordinary fling. That happens
            // for non-vertical gestures, for flings slower than 600 dp per second, and when no
            // history pager is attached.
            if (recyclerView == null || !verticalGesture || Math.abs(velocityY) < AndroidUtilities.dp(600)) return RecyclerView.NO_POSITION;
            if (!hasAttachedHistoryPager()) return RecyclerView.NO_POSITION;
            int direction = velocityY > 0 ? 1 : -1;
            RecyclerListView historyList = getCurrentHistoryList();
            // No snap if the outer list cannot move further that way. An upward fling is also left
            // alone while the history list can still scroll up.
            if (!recyclerView.canScrollVertically(direction) || direction < 0 && historyList != null && historyList.canScrollVertically(-1)) {
                return RecyclerView.NO_POSITION;
            }
            // A positive velocity targets the last item and a negative one the first, so a
            // qualifying fling always lands on an edge.
            return direction > 0 ? layoutManager.getItemCount() - 1 : 0;
        }

        @Override
        public View findSnapView(RecyclerView.LayoutManager layoutManager) {
            // Refuses while a finger is down or either list is still moving. Otherwise it consumes
            // the pending flag even when no pager is attached.
            if (touchInProgress || !isIdle()) return null;
            if (!userSnapPending) return null;
            userSnapPending = false;
            if (!hasAttachedHistoryPager()) return null;
            // snap to whichever edge (first or last item) is closer
            View first = layoutManager.findViewByPosition(0);
            View last = layoutManager.findViewByPosition(layoutManager.getItemCount() - 1);
            // If only one edge item is laid out, that one is chosen; if neither is, null means no
            // snap.
            if (first == null) return last;
            if (last == null) return first;
            int firstDistance = Math.abs(calculateDistanceToFinalSnap(layoutManager, first)[1]);
            int lastDistance = Math.abs(calculateDistanceToFinalSnap(layoutManager, last)[1]);
            // For example, if the first item is 30 px away and the last is 200 px, the first wins;
            // a tie picks the last.
            return firstDistance < lastDistance ? first : last;
        }

        /**
         * The callback is removed before posting so at most one check is queued, and posting
         * defers it until the current scroll handling has finished.
         */
        public void onNestedScrollStopped() {
            if (recyclerView == null) return;
            recyclerView.removeCallbacks(snapWhenIdle);
            recyclerView.post(snapWhenIdle);
        }

        /**
         * Idleness is checked again because scrolling may have restarted between the post and the
         * run.
         */
        private final Runnable snapWhenIdle = () -> {
            if (!isIdle()) return;
            View target = findSnapView(recyclerView.getLayoutManager());
            if (target == null) return;
            int[] distance = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), target);
            if (distance[1] != 0) {
                recyclerView.smoothScrollBy(0, distance[1]);
            }
        };

        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // Non-vertical flings return false so RecyclerView flings normally. Vertical ones mark
            // a pending snap before SnapHelper chooses a target.
            if (!verticalGesture) return false;
            onUserScroll();
            return super.onFling(velocityX, velocityY);
        }

        @Override
        public void attachToRecyclerView(RecyclerView recyclerView) {
            // Cancels a check posted on the previous list before switching. A list that is not a
            // UniversalRecyclerView fails the cast, while null passes.
            if (this.recyclerView != null) {
                this.recyclerView.removeCallbacks(snapWhenIdle);
            }
            this.recyclerView = (UniversalRecyclerView) recyclerView;
            super.attachToRecyclerView(recyclerView);
        }
    }


    /**
     * whenGetDecrypted, updateUiCallback and seed are only passed on in single-page mode.
     * whenSetDecrypted is used there too, and in pager mode it runs when the sheet is dismissed.
     */
    public static void openTransactionSheet(Context context, int currentAccount, TL_wallet.walletTransaction transaction, Utilities.Callback3<String, Boolean, Utilities.Callback<String>> whenGetDecrypted, Utilities.Callback2<String, Boolean> whenSetDecrypted, byte[] seed, Runnable updateUiCallback, Theme.ResourcesProvider resourcesProvider) {
        // With no context nothing opens.
        if (context == null) return;
        // Unique gift transactions open StarGiftSheet instead of the wallet sheet and skip
        // everything below.
        if (transaction.peer instanceof TL_wallet.walletTransactionPeerTelegramGift && transaction.nft != null && transaction.nft.gift instanceof TL_stars.TL_starGiftUnique) {
            StarGiftSheet sheet = new StarGiftSheet(context, currentAccount, 0, resourcesProvider);
            sheet.setWalletTransaction(transaction);
            sheet.set(((TL_stars.TL_starGiftUnique) transaction.nft.gift).slug, (TL_stars.TL_starGiftUnique) transaction.nft.gift, null).show();
            return;
        }

        // One-element arrays let the anonymous classes below reach the background view and the
        // sheet, both of which are created later.
        final View[] background = new View[1];
        final NewBottomSheet[] sheet = new NewBottomSheet[]{null};
        GramWallet wallet = GramWallet.getInstance(currentAccount);
        GramWallet.TransactionsList history = wallet.getTransactions();
        // The pager reads this copy, which the observer below keeps merged with the shared
        // history.
        ArrayList<TL_wallet.walletTransaction> transactions = new ArrayList<>(history.allTransactions);
        int historyIndex = -1;
        for (int i = 0; i < transactions.size(); ++i) {
            // Matches by identity or by transactionMatches; the first hit wins, and -1 means the
            // transaction is not in loaded history.
            if (transactions.get(i) == transaction || GramWallet.transactionMatches(transaction, transactions.get(i))) {
                historyIndex = i;
                break;
            }
        }
        ViewGroup container;
        // Paging is used only when there are no decryption or update callbacks and the transaction
        // was found in history.
        if (whenGetDecrypted == null && updateUiCallback == null && historyIndex >= 0)  {
            Rect paddings = new Rect();
            // The shadow drawable's padding becomes the side inset of every page and of the
            // pager's clip.
            context.getResources().getDrawable(R.drawable.sheet_shadow_round).getPadding(paddings);
            ViewPagerFixed pager = new ViewPagerFixed(context, resourcesProvider) {

                // Registered on attach and removed on detach; on walletTransactionsUpdate it
                // merges the shared history into the local copy.
                private final NotificationCenter.NotificationCenterDelegate notificationDelegate = (id, account, args) -> {
                    GramWallet.mergeTransactions(transactions, history.allTransactions);
                };

                @Override
                public void onAttachedToWindow() {
                    super.onAttachedToWindow();

                    NotificationCenter.getInstance(currentAccount).addWeakObserver(notificationDelegate, NotificationCenter.walletTransactionsUpdate);

                    // Checking on attach means a sheet opened near the end of loaded history
                    // starts fetching more at once.
                    loadMore();
                }

                @Override
                public void dispatchDraw(Canvas canvas) {
                    canvas.save();
                    // Clips horizontally to the inset area so tilted neighbour pages don't draw
                    // into the side gaps, while the vertical bounds are loose enough never to cut
                    // a page.
                    canvas.clipRect(paddings.left, -getHeight(), getWidth() - paddings.right, getHeight() * 2);
                    super.dispatchDraw(canvas);
                    canvas.restore();
                }

                @Override
                public float getAvailableTranslationX() {
                    // Swipe progress is measured against the width between the insets, floored at
                    // 1 so onMeasure never divides by zero.
                    return Math.max(1, getMeasuredWidth() - paddings.left - paddings.right);
                }

                // height follows the current page, blended with the incoming page while swiping
                @Override
                public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Children are measured with unspecified height; the pager then takes an exact
                    // height of the current page, or a blend of it with the incoming page.
                    View viewCurrent = getViewPages()[0];
                    if (viewCurrent != null) {
                        viewCurrent.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        int height = viewCurrent.getMeasuredHeight();
                        View viewNext = getViewPages()[1];
                        if (viewNext != null && viewNext.getVisibility() == View.VISIBLE && getMeasuredWidth() > 0) {
                            viewNext.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                            float progress = Utilities.clamp(Math.abs(viewCurrent.getTranslationX()) / getAvailableTranslationX(), 1f, 0f);
                            // If the current page is 400 px tall, the next is 600 px and the swipe
                            // is halfway, the pager measures 500 px.
                            height = AndroidUtilities.lerp(height, viewNext.getMeasuredHeight(), progress);
                        }
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                    }
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

                @Override
                public void onTabAnimationUpdate(boolean manually) {
                    // Runs on every swipe frame, so the height is re-blended and the background
                    // view repaints to follow the pages.
                    requestLayout();
                    if (background[0] != null) {
                        background[0].invalidate();
                    }
                }

                @Override
                public void setTranslationX(View child, float tx) {
                    child.setTranslationX(tx);
                    if (getMeasuredWidth() <= 0) return;
                    // Progress runs from -1 to 1. At half a width to the right (0.5) the page
                    // shrinks to 0.875 scale, turns 5 degrees about its left edge and is pulled
                    // inward by one side inset.
                    float progress = (tx / getMeasuredWidth());
                    progress = Utilities.clamp(progress, 1f, -1f);
                    child.setTranslationX(tx - progress * 2 * paddings.left);
                    // The pivot is the edge nearer the centre: the left edge for pages moved
                    // right, the right edge for pages moved left.
                    child.setPivotX(progress > 0? 0f : child.getMeasuredWidth());
                    child.setCameraDistance(child.getMeasuredHeight() * 3.4f);
                    child.setScaleX(1f - Math.abs(progress * 0.25f));
                    child.setRotationY(progress * 10f);

                    // Pages that contain a WalletDiamondView also pass the swipe progress and
                    // whether a finger is down to it.
                    WalletDiamondView diamondView = child.findViewWithTag(WalletDiamondView.class);
                    if (diamondView != null) {
                        diamondView.setSwipeProgress(progress, touchInProgress);
                    }
                }

                // Tracks only fingers on this pager, separate from the snap helper's field of the
                // same name.
                private boolean touchInProgress;

                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    switch (ev.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN: touchInProgress = true; break;
                        case MotionEvent.ACTION_CANCEL: touchInProgress = false; break;
                        case MotionEvent.ACTION_UP: touchInProgress = false; break;
                    }
                    return super.dispatchTouchEvent(ev);
                }

                @Override
                public void onDetachedFromWindow() {
                    super.onDetachedFromWindow();

                    NotificationCenter.getInstance(currentAccount).removeObserver(notificationDelegate, NotificationCenter.walletTransactionsUpdate);
                }

                private void loadMore() {
                    // Loads when within two items of the end; with 20 transactions, position 18
                    // triggers a load unless one is running or history is exhausted.
                    if (currentPosition >= transactions.size() - 2) {
                        if (!history.isLoading() && !history.isEndReached()) history.load();
                    }
                }

                @Override
                public void onItemSelected(View currentPage, View oldPage, int oldPosition, int newPosition) {
                    requestLayout();
                    // If the newly selected page's content carries a Runnable as its tag, it runs
                    // on selection.
                    View pageView = ((FrameLayout) currentPage).getChildAt(0);
                    if (pageView != null && pageView.getTag() instanceof Runnable) {
                        ((Runnable) pageView.getTag()).run();
                    }
                    loadMore();

                    // A bulletin shown for the previous page is hidden at once.
                    if (Bulletin.getVisibleBulletin() != null) {
                        Bulletin.getVisibleBulletin().hide(false, 0);
                    }
                }
            };
            // The pager opens on the tapped transaction's place in history.
            pager.setPosition(historyIndex);
            pager.setAdapter(new ViewPagerFixed.Adapter() {
                @Override
                public int getItemCount() {
                    return transactions.size();
                }
                @Override
                public View createView(int viewType) {
                    FrameLayout frame = new FrameLayout(context);
                    // Each frame paints a rounded rectangle inset by the side paddings, bound to
                    // the theme key so it follows theme changes.
                    ThemeBind.fillBackground(
                        frame,
                        new InsetDrawable(
                            Theme.createRoundRectDrawable(AndroidUtilities.dp(20), 0, Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider)),
                            paddings.left, 0, paddings.right, 0
                        ),
                        ThemeBind.of(Theme.key_windowBackgroundWhite),
                        resourcesProvider
                    );
                    return frame;
                }
                @Override
                public void bindView(View view, int position, int viewType) {
                    ((FrameLayout) view).removeAllViews();
                    ((FrameLayout) view).addView(createTransactionSheetContent(context, currentAccount, transactions.get(position), null, null, null, null, resourcesProvider, sheet, true), LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
                }
            });
            container = pager;
        } else {
            // Single-page mode passes every callback and the seed through to the content.
            container = createTransactionSheetContent(context, currentAccount, transaction, whenGetDecrypted, whenSetDecrypted, seed, updateUiCallback, resourcesProvider, sheet, false);
        }

        final ViewGroup content = container;
        // In pager mode the sheet stops drawing its own background; the view added in show paints
        // it under each page instead.
        sheet[0] = new NewBottomSheet(context, content, resourcesProvider) {

            @Override
            public int getSheetBackgroundColor() {
                return getThemedColor(Theme.key_windowBackgroundWhite);
            }

            @Override
            public void onSheetTop(float top) {
                super.onSheetTop(top);
                if (content instanceof ViewPagerFixed) {
                    // The shadow spans from the sheet's current top to the container's bottom.
                    shadowDrawable.setBounds(0, (int) top, containerView.getWidth(), containerView.getHeight());
                }
            }

            @Override
            public boolean shouldDrawBackground() {
                return !(content instanceof ViewPagerFixed);
            }

            @Override
            public void show() {
                super.show();
                if (content instanceof ViewPagerFixed) {
                    // Created only on the first show, so showing again does not add a second view.
                    if (background[0] == null) {
                        // draws the sheet background under each page, following the page transforms
                        background[0] = new View(context) {

                            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                            private final int[] viewLocation = new int[2];
                            private final int[] fraLocation = new int[2];

                            @Override
                            public void onDraw(Canvas canvas) {
                                // The color is read on each draw so theme changes apply.
                                paint.setColor(getSheetBackgroundColor());
                                View fra = content;
                                fra.getLocationInWindow(viewLocation);
                                getLocationInWindow(fraLocation);
                                // Horizontal offset of the pager from this view in window
                                // coordinates, used to line up the clip and each page.
                                float tx = viewLocation[0] - fraLocation[0];
                                View child = ((ViewPagerFixed) content).getViewPages()[0];
                                int paddingStart = child == null ? 0 : child.getPaddingLeft();
                                int paddingEnd = child == null ? 0 : child.getPaddingRight();
                                canvas.save();
                                // The clip uses the current page's side paddings so the fill stays
                                // inside the rounded page area.
                                canvas.clipRect(tx + paddingStart, 0, tx + fra.getWidth() - paddingEnd, getHeight());
                                for (View view : ((ViewPagerFixed) content).getViewPages()) {
                                    if (view != null && view.getVisibility() == View.VISIBLE) {
                                        canvas.save();
                                        canvas.translate(viewLocation[0] - fraLocation[0] + view.getLeft(), viewLocation[1] - fraLocation[1] + view.getTop());
                                        // Applying the page's matrix makes the fill follow the
                                        // page's translation, scale and rotation.
                                        canvas.concat(view.getMatrix());
                                        // The rect covers the page's width between its paddings
                                        // and extends 100 dp below it.
                                        canvas.drawRect(view.getPaddingLeft(), 0, view.getWidth() - view.getPaddingRight(), view.getHeight() + AndroidUtilities.dp(100), paint);
                                        canvas.restore();
                                    }
                                }
                                canvas.restore();
                            }
                        };
                        // Inserted at index 0 so it draws behind the sheet's other children.
                        containerView.addView(background[0], 0, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50, Gravity.BOTTOM));
                    }
                    // Clearing the container background and padding lets pages reach the sheet's
                    // edges.
                    containerView.setBackground(null);
                    containerView.setPadding(0, 0, 0, 0);
                    recyclerListView.setPadding(0, 0, 0, 0);
                }
            }
        };
        // In pager mode whenSetDecrypted only runs on dismiss, with the comment fields of the
        // transaction originally passed in.
        if (container instanceof ViewPagerFixed && whenSetDecrypted != null) {
            sheet[0].setOnDismissListener(d -> {
                whenSetDecrypted.run(transaction.comment, transaction.comment_encrypted);
            });
        }
        // The sheet is focusable only when a decryption getter was supplied.
        sheet[0].setFocusable(whenGetDecrypted != null);
        sheet[0].useBackgroundTopPadding = false;
        sheet[0].show();
    }


    /**
     * Nested-scroll parent for the fragment's views: it accepts every vertical nested scroll and
     * decides, per event, whether listView or the history list takes the motion first.
     */
    public class WalletNestedLayout extends SizeNotifierFrameLayout implements NestedScrollingParent3 {
        private final NestedScrollingParentHelper nestedHelper = new NestedScrollingParentHelper(this);
        public WalletNestedLayout(Context context) {
            super(context);
        }

        /**
         * True only while scrollList runs, so the nested callbacks that its own scrollBy raises
         * are ignored instead of being forwarded back, which would loop.
         */
        private boolean forwardingScroll;

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the size part of the spec whatever its mode, so an UNSPECIFIED spec with size
            // 0 gives 0.
            int height = (int) (View.MeasureSpec.getSize(heightMeasureSpec) * 0.75f);
            // The card and shadow are asked to lay out again only when the value changes, not on
            // every measure pass.
            if (maxCardHeight != height) {
                maxCardHeight = height;
                if (card != null) {
                    card.requestLayout();
                }
                if (cardShadowView != null) {
                    cardShadowView.requestLayout();
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * The history list counts as pinned when its parent view has reached or passed the top
         * padding of listView. It is false when historyLayout is null or has no View parent.
         */
        private boolean historyPinned() {
            return historyLayout != null
                    && historyLayout.getParent() instanceof View
                    && ((View) historyLayout.getParent()).getTop() <= listView.getPaddingTop();
        }

        /** Прокручивает список на {@code dy} через {@code scrollBy} и возвращает расстояние,
         *  на которое он фактически прокрутился. */
        private int scrollList(RecyclerView list, int dy) {
            // One-element array so the anonymous listener can add to a value that the enclosing
            // method returns.
            final int[] applied = new int[]{0};
            RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView rv, int dx, int actualDy) {
                    // Adds up every onScrolled call raised during scrollBy, in case the scroll is
                    // delivered in more than one step.
                    applied[0] += actualDy;
                }
            };
            // Set before scrolling so that onNestedPreScroll and onNestedScroll return at once for
            // the nested events this scroll raises.
            forwardingScroll = true;
            list.addOnScrollListener(listener);
            // The finally block always removes the listener and clears the flag, even if scrollBy
            // throws, so later gestures are not silently ignored.
            try {
                list.scrollBy(0, dy);
            } finally {
                list.removeOnScrollListener(listener);
                forwardingScroll = false;
            }
            // The list may move less than dy at an edge; for example, asking for -50 with 20 px
            // left to the top returns -20, and only that much is reported as consumed.
            return applied[0];
        }

        /**
         * Builds an ACTION_CANCEL event at 0,0 with the current time and delivers it to the snap
         * helper and the child views, ending any gesture they were tracking.
         */
        public void cancelChildTouches() {
            long time = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(time, time, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            if (headerSnapHelper != null) {
                headerSnapHelper.onTouchEvent(cancel);
            }
            // Calls super rather than the overridden dispatchTouchEvent, so giftStickers is not
            // consulted and the snap helper does not get the cancel twice.
            super.dispatchTouchEvent(cancel);
            // The event was obtained from the pool here and is not kept by this method, so it is
            // returned right after dispatch.
            cancel.recycle();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The gift stickers get the first chance at every event; when they claim it, neither
            // the snap helper nor any child sees it.
            if (giftStickers != null && giftStickers.touch(ev)) {
                return true;
            }
            if (headerSnapHelper != null) {
                // The snap helper watches every event that reaches this point, and its result does
                // not affect dispatch.
                headerSnapHelper.onTouchEvent(ev);
            }
            boolean handled = super.dispatchTouchEvent(ev);
            // After children have handled the lift, the snap helper is told the gesture ended.
            // onStopNestedScroll does the same, so one gesture can trigger it twice.
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && headerSnapHelper != null) {
                headerSnapHelper.onNestedScrollStopped();
            }
            return handled;
        }

        @Override
        public int getNestedScrollAxes() {
            return nestedHelper.getNestedScrollAxes();
        }

        @Override
        public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
            // Only flings that start in the current history list reach the snap helper. Returning
            // true tells that list the fling was consumed, so it does not fling itself.
            if (target == getCurrentHistoryList() && headerSnapHelper != null) {
                return headerSnapHelper.onFling((int) velocityX, (int) velocityY);
            }
            return false;
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes, int type) {
            // Any vertical nested scroll is accepted from any child, for both touch and fling
            // input.
            return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedScrollAccepted(View child, View target, int axes, int type) {
            nestedHelper.onNestedScrollAccepted(child, target, axes, type);
        }

        // Связывает прокрутку главного списка и списка истории в один жест.
        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
            // Skips events caused by this layout's own scrollList call.
            if (forwardingScroll) return;
            UniversalRecyclerView history = getCurrentHistoryList();
            if (history == null) return;
            // Касание любого из списков прерывает снэп заголовка.
            if (dy != 0 && type == ViewCompat.TYPE_TOUCH
                    && (target == listView || target == history) && headerSnapHelper != null) {
                headerSnapHelper.onUserScroll();
            }
            // A negative dy scrolls content back toward its start. The history list moves first,
            // and consumed[1] holds the amount it actually moved; for example, dy -30 with history
            // moving -30 leaves listView nothing to scroll.
            if (target == listView && dy < 0 && historyPinned()) {
                // История закреплена вверху: прокрутка вниз сначала уходит в неё.
                consumed[1] += scrollList(history, dy);
            } else if (target == history && dy > 0) {
                // Свайп вверх по истории сначала прокручивает главный список.
                consumed[1] += scrollList(listView, dy);
            }
        }

        @Override
        public void onStopNestedScroll(View target, int type) {
            nestedHelper.onStopNestedScroll(target, type);
            // Окончание жеста — снэп заголовка.
            if (headerSnapHelper != null) headerSnapHelper.onNestedScrollStopped();
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
            // Only leftover vertical distance is passed on; if the target used the whole scroll,
            // nothing is forwarded.
            if (forwardingScroll || dyUnconsumed == 0) return;
            UniversalRecyclerView history = getCurrentHistoryList();
            if (history == null) return;
            // While history is pinned, leftover scroll of the main list in either direction goes
            // to history.
            if (target == listView && historyPinned()) {
                // Остаток прокрутки главного списка передаётся истории.
                consumed[1] += scrollList(history, dyUnconsumed);
            } else if (target == history && dyUnconsumed < 0) {
                // Остаток прокрутки истории вниз передаётся главному списку.
                consumed[1] += scrollList(listView, dyUnconsumed);
            }
        }

        /**
         * Older overload: it passes a throwaway array because this signature gives the caller no
         * way to read consumption.
         */
        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, new int[2]);
        }
    }


    /**
     * Fills its bounds with a vertical two-color gradient, clipped to a path whose top corners are
     * rounded and whose bottom corners are square.
     */
    public static class WalletSheetGradientDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF rect = new RectF();
        /**
         * Radii run as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
         * the top two corners get 24 dp.
         */
        private final float[] cornerRadii = new float[]{
                AndroidUtilities.dp(24f), AndroidUtilities.dp(24f),
                AndroidUtilities.dp(24f), AndroidUtilities.dp(24f),
                0, 0, 0, 0
        };

        /**
         * Private, so instances can only be created from inside WalletActivity.
         */
        private WalletSheetGradientDrawable() {}

        @Override
        public void draw(@NonNull Canvas canvas) {
            // Draws the path built in onBoundsChange; before bounds are first set the path is
            // empty and nothing is drawn.
            canvas.drawPath(path, paint);
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            rect.set(bounds);
            path.reset();
            path.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            // A new shader is built on every bounds change because the gradient uses absolute y
            // values. With CLAMP, the first 15% of the height is solid first color and everything
            // below 53% is solid second color.
            paint.setShader(new LinearGradient(
                    0, bounds.top, 0, bounds.bottom,
                    new int[]{0xFF088FEE, 0xFF45B8F7},
                    new float[]{0.15f, 0.53f},
                    Shader.TileMode.CLAMP
            ));
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the rounded corners leave transparent pixels and
            // alpha can be lowered.
            return PixelFormat.TRANSLUCENT;
        }
    }


    /**
     * A ring view sits behind a white card. The card's front face holds the QR code, the logo and
     * the copy button; its back face holds the grouped address, a copied label and a button to
     * return to the QR code.
     */
    public static class WalletQrView extends FrameLayout {
        private final FrameLayout qrCard;
        private final FrameLayout frontFace;
        private final FrameLayout backFace;
        private final TextView copyButton;
        private final TextView showQrButton;
        private ValueAnimator flipAnimator;
        private Runnable onCopyAddressListener;
        private boolean showingAddress;
        private boolean flipInProgress;

        public WalletQrView(Context context, String address) {
            super(context);
            addView(
                new AddressRingView(context, address),
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER)
            );

            qrCard = new FrameLayout(context);
            qrCard.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(20f), Color.WHITE));
            // A large camera distance reduces perspective stretch while the card rotates around
            // its Y axis.
            qrCard.setCameraDistance(AndroidUtilities.dp(8000f));
            addView(
                qrCard,
                LayoutHelper.createFrame(212, 244f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0f, 22f, 0f, 0f)
            );

            frontFace = new FrameLayout(context);
            qrCard.addView(frontFace, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            FrameLayout codeContainer = new FrameLayout(context);
            frontFace.addView(
                codeContainer,
                LayoutHelper.createFrame(164, 164f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0f, 24f, 0f, 0f)
            );

            QrCodeLayer.Code code = createWalletQrCode(address);
            codeContainer.addView(
                new WalletQrCodeView(context, code),
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT)
            );
            // Share of the code's width set aside for a logo; 0 or less means no logo is added.
            float logoShare = QrCodeLayer.logoShare(code);
            if (logoShare > 0f) {
                if (WalletQrDiamond.isStatic(context)) {
                    ImageView logoImage = new ImageView(context);
                    logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    logoImage.setImageResource(R.drawable.mini_gram_72);
                    // With a share of 0.2 the static logo is round(32.8) = 33 dp square; the
                    // animated one below is 1.35 times larger, round(44.28) = 44 dp.
                    int logoSize = Math.round(164 * logoShare);
                    codeContainer.addView(
                        logoImage,
                        LayoutHelper.createFrame(logoSize, logoSize, Gravity.CENTER)
                    );
                } else {
                    int logoSize = Math.round(164 * logoShare * 1.35f);
                    codeContainer.addView(
                        new WalletQrDiamond(context),
                        LayoutHelper.createFrame(logoSize, logoSize, Gravity.CENTER)
                    );
                }
            }

            copyButton = new TextView(context);
            copyButton.setText(LocaleController.getString(R.string.WalletCopyAddress));
            copyButton.setTextColor(0xFF129EEA);
            copyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            copyButton.setGravity(Gravity.CENTER);
            copyButton.setCompoundDrawablePadding(AndroidUtilities.dp(4f));
            copyButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            copyButton.setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(12f), 0);
            copyButton.setBackground(Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(18f),
                0xFFF0F9FE,
                0xFFE2F3FC
            ));
            // Mutated so the color filter does not change other users of the same drawable
            // resource.
            Drawable copyIcon = context.getResources().getDrawable(R.drawable.wallet_copy).mutate();
            copyIcon.setColorFilter(new PorterDuffColorFilter(0xFF129EEA, PorterDuff.Mode.SRC_IN));
            copyIcon.setBounds(0, 0, AndroidUtilities.dp(14f), AndroidUtilities.dp(14f));
            copyButton.setCompoundDrawables(copyIcon, null, null, null);
            ScaleStateListAnimator.apply(copyButton);
            frontFace.addView(
                copyButton,
                LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 28f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0f, 202f, 0f, 0f)
            );

            backFace = new FrameLayout(context);
            // The back face stays hidden until the flip passes 90 degrees. Its 180-degree
            // pre-rotation cancels the card's own 180 degrees, so the text reads the right way
            // round.
            backFace.setVisibility(INVISIBLE);
            backFace.setRotationY(180f);
            qrCard.addView(backFace, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            TextView addressText = new TextView(context);
            addressText.setText(createAddressText(address));
            addressText.setTextColor(0xFF000000);
            addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
            addressText.setTypeface(getWalletAddressTypeface(context));
            addressText.setGravity(Gravity.CENTER);
            addressText.setIncludeFontPadding(false);
            addressText.setMaxLines(4);
            addressText.setLineSpacing(0f, 1f);

            backFace.addView(
                addressText,
                LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 112f, Gravity.TOP | Gravity.FILL_HORIZONTAL, 8f, 32f, 8f, 0f)
            );
            TextView copiedLabel = new TextView(context);
            copiedLabel.setText(LocaleController.getString(R.string.WalletAddressCopiedShort));
            copiedLabel.setTextColor(0xFF129EEA);
            copiedLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            copiedLabel.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            copiedLabel.setGravity(Gravity.CENTER);
            copiedLabel.setCompoundDrawablePadding(AndroidUtilities.dp(3f));
            Drawable copiedIcon = context.getResources().getDrawable(R.drawable.msg_text_check).mutate();
            copiedIcon.setColorFilter(new PorterDuffColorFilter(0xFF129EEA, PorterDuff.Mode.SRC_IN));
            copiedIcon.setBounds(0, 0, AndroidUtilities.dp(16f), AndroidUtilities.dp(16f));
            copiedLabel.setCompoundDrawables(copiedIcon, null, null, null);
            backFace.addView(
                copiedLabel,
                LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 28f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0f, 149f, 0f, 0f)
            );
            showQrButton = new TextView(context);
            showQrButton.setText(LocaleController.getString(R.string.WalletShowMyQR));
            showQrButton.setTextColor(0xFF129EEA);
            showQrButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            showQrButton.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
            showQrButton.setGravity(Gravity.CENTER);
            showQrButton.setPadding(AndroidUtilities.dp(12f), 0, AndroidUtilities.dp(12f), 0);
            showQrButton.setBackground(Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(18f),
                0xFFF0F9FE,
                0xFFE2F3FC
            ));
            ScaleStateListAnimator.apply(showQrButton);
            backFace.addView(
                showQrButton,
                LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 28f, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0f, 202f, 0f, 0f)
            );

            // The copy action does nothing while the address is already shown or a flip is
            // running, so the callback fires at most once for each flip to the address.
            OnClickListener copyAction = v -> {
                if (showingAddress || flipInProgress) {
                    return;
                }
                if (onCopyAddressListener != null) {
                    onCopyAddressListener.run();
                }
                setShowingAddress(true);
            };
            // A tap on the code itself also copies, the same as a tap on the button.
            codeContainer.setOnClickListener(copyAction);
            copyButton.setOnClickListener(copyAction);
            showQrButton.setOnClickListener(v -> setShowingAddress(false));
        }

        /**
         * Removes spaces and splits the rest into 4-character groups, joined by spaces with a line
         * break before every third group, and colors odd groups gray. For example, 16 characters
         * ABCDEFGHIJKLMNOP become "ABCD EFGH IJKL", a line break, then "MNOP", with EFGH and MNOP
         * gray. The last group may be shorter, and an empty input gives empty text.
         */
        private static CharSequence createAddressText(String address) {
            String rawAddress = address.replace(" ", "");
            SpannableStringBuilder text = new SpannableStringBuilder();
            int index = 0;
            for (int start = 0; start < rawAddress.length(); index++, start += 4) {
                if (index > 0) {
                    text.append(index % 3 == 0 ? '\n' : ' ');
                }
                int spanStart = text.length();
                int spanEnd = Math.min(start + 4, rawAddress.length());
                text.append(rawAddress, start, spanEnd);
                if ((index & 1) != 0) {
                    text.setSpan(
                        new ForegroundColorSpan(0xFF8E8E93),
                        spanStart,
                        text.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
            }
            return text;
        }

        /**
         * Ignores a request for the side already shown and any request made during a flip, so two
         * flips never overlap and rotation always starts from 0 or 180.
         */
        private void setShowingAddress(boolean showAddress) {
            if (showingAddress == showAddress || flipInProgress) {
                return;
            }
            flipInProgress = true;
            showingAddress = showAddress;
            // A hardware layer is used while the card rotates and is dropped when the animation
            // ends.
            qrCard.setLayerType(LAYER_TYPE_HARDWARE, null);
            flipAnimator = ValueAnimator.ofFloat(qrCard.getRotationY(), showAddress ? 180f : 0f);
            flipAnimator.setDuration(420);
            flipAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
            flipAnimator.addUpdateListener(animation -> {
                float rotation = (float) animation.getAnimatedValue();
                qrCard.setRotationY(rotation);
                // The two faces swap visibility when the angle crosses 90 degrees, the point where
                // the card is edge-on.
                boolean reverse = rotation > 90f;
                frontFace.setVisibility(reverse ? INVISIBLE : VISIBLE);
                backFace.setVisibility(reverse ? VISIBLE : INVISIBLE);
            });
            flipAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // onAnimationEnd also runs when the animator is cancelled, so the flag is
                    // cleared and further flips are not blocked.
                    flipInProgress = false;
                    flipAnimator = null;
                    qrCard.setLayerType(LAYER_TYPE_NONE, null);
                }
            });
            flipAnimator.start();
        }

        public void setOnCopyAddressListener(Runnable listener) {
            onCopyAddressListener = listener;
        }
    }


    /**
     * Non-clickable informational row: a tinted icon on the left with a bold heading and grey body
     * text stacked to its right.
     */
    public static class LearnCell extends FrameLayout implements Theme.Colorable {

        private final Theme.ResourcesProvider resourcesProvider;

        private final ImageView icon;
        private final LinearLayout layout;
        private final TextView header;
        private final TextView text;

        public LearnCell(Context context, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            this.resourcesProvider = resourcesProvider;

            setPadding(dp(36), dp(8), dp(36), dp(8));

            icon = new ImageView(context);
            // The icon is pushed 2dp down so that it lines up with the first line of the 14dp
            // heading rather than with the top of the cell.
            addView(icon, LayoutHelper.createFrame(28, 28, Gravity.LEFT | Gravity.TOP, 0, 2, 0, 0));

            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // The 42dp left margin is the 28dp icon width plus a 14dp gap, so the text column
            // never overlaps the icon.
            addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.FILL_HORIZONTAL | Gravity.TOP, 42, 0, 0, 0));

            header = new TextView(context);
            header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            header.setTypeface(AndroidUtilities.bold());
            layout.addView(header, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0, 0, 2));

            text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            layout.addView(text, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0, 0, 2));

            // Runs last because updateColors writes to icon, header and text, which must already
            // exist.
            updateColors();
        }

        @Override
        public void addColorKeys(HashSet<Integer> colorKeys) {
            // Lists exactly the keys read in updateColors, so a theme change to either one
            // triggers a recolour.
            colorKeys.add(Theme.key_windowBackgroundWhiteBlackText);
            colorKeys.add(Theme.key_windowBackgroundWhiteGrayText2);
        }

        public void set(int iconResId, CharSequence headerText, CharSequence bodyText) {
            icon.setImageResource(iconResId);
            header.setText(headerText);
            text.setText(bodyText);
        }

        @Override
        public void updateColors() {
            // SRC_IN keeps only the alpha of the icon resource and fills it with the heading
            // colour, so any colours in the drawable itself are discarded.
            icon.setColorFilter(new PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider), PorterDuff.Mode.SRC_IN));
            header.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
            text.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider));
        }

        /**
         * The static initializer registers this factory through setup, which lets
         * UItem.ofFactory(Factory.class) in of() resolve to it; bindView reads iconResId, text and
         * subtext back in the same order that of() stores them.
         */
        public static class Factory extends UItem.UItemFactory<LearnCell> {
            static { setup(new Factory()); }
            @Override
            public LearnCell createView(Context context, RecyclerListView listView, int currentAccount, int classGuid, Theme.ResourcesProvider resourcesProvider) {
                return new LearnCell(context, resourcesProvider);
            }
            @Override
            public void bindView(View view, UItem item, boolean divider, UniversalAdapter adapter, UniversalRecyclerView listView) {
                ((LearnCell) view).set(item.iconResId, item.text, item.subtext);
            }
            /**
             * Reported as a shadow item and as not clickable, so the list treats the row as
             * decoration rather than as a tappable entry.
             */
            @Override
            public boolean isShadow() { return true; }
            @Override
            public boolean isClickable() { return false; }
            /**
             * The heading goes into item.text and the body into item.subtext; changing this
             * mapping also requires changing bindView.
             */
            public static UItem of(int iconResId, CharSequence header, CharSequence text) {
                UItem u = UItem.ofFactory(Factory.class);
                u.iconResId = iconResId;
                u.text = header;
                u.subtext = text;
                return u;
            }
        }
    }


    /**
     * Horizontal pill of text tabs; a translucent rounded highlight slides between tabs and the
     * tab text colours cross-fade as the selection animates.
     */
    public static class TabsView extends FrameLayout implements Theme.Colorable {

        private final Theme.ResourcesProvider resourcesProvider;

        private final LinearLayout layout;
        private final TextView[] tabs;

        private final AnimatedFloat animatedSelected;

        /**
         * Target tab index; animatedSelected eases toward it, and both drawing and recolouring
         * read the eased value.
         */
        private int selected = 0;

        /**
         * When true, updateColors drops the layout background and drawChild paints a white rounded
         * rect with a soft shadow instead; set it before updateColors runs so that both sides
         * agree.
         */
        public boolean shadowed = false;
        private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public TabsView(Context context, CharSequence[] tabNames, Utilities.Callback<Integer> onTabSelect, Theme.ResourcesProvider resourcesProvider) {
            super(context);
            this.resourcesProvider = resourcesProvider;

            // Draws the highlight behind the tabs. It reads tabs and animatedSelected, which are
            // assigned later in the constructor; this works because drawing happens only after
            // construction has finished.
            layout = new LinearLayout(context) {
                private final RectF lowRect = new RectF();
                private final RectF highRect = new RectF();
                private final RectF rect = new RectF();
                private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                private void set(TextView view, RectF rect) {
                    rect.set(view.getX(), view.getY(), view.getX() + view.getWidth(), view.getY() + view.getHeight());
                }
                @Override
                public void dispatchDraw(@NonNull Canvas canvas) {
                    // Eased position between tab indices, for example 0.4 while moving from tab 0
                    // to tab 1.
                    float selected = animatedSelected.set(TabsView.this.selected);
                    // Floor and ceil select the two tabs that bracket the eased position; with
                    // 0.4, lowIndex is 0 and highIndex is 1, and with a whole value both are the
                    // same tab.
                    final int lowIndex = Utilities.clamp((int) Math.floor(selected), tabs.length, 0);
                    final int highIndex = Utilities.clamp((int) Math.ceil(selected), tabs.length, 0);
                    if (lowIndex >= 0 && lowIndex < tabs.length) {
                        set(tabs[lowIndex], lowRect);
                    }
                    if (highIndex >= 0 && highIndex < tabs.length) {
                        set(tabs[highIndex], highRect);
                    }
                    // Interpolates between the two tab bounds by the fractional part: with 0.4 the
                    // highlight rect lies 40% of the way from tab 0 to tab 1 in position and size.
                    AndroidUtilities.lerp(lowRect, highRect, selected - lowIndex, rect);
                    backgroundPaint.setColor(Theme.multAlpha(Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider), .1f));
                    // Painted before super.dispatchDraw so that the 10%-alpha highlight stays
                    // underneath the tab labels.
                    canvas.drawRoundRect(rect, dp(14), dp(14), backgroundPaint);
                    super.dispatchDraw(canvas);
                }
            };
            // The callback handed to AnimatedFloat posts stepAnimation to the UI thread, so text
            // colours and the highlight keep updating together while the value eases over 420ms.
            animatedSelected = new AnimatedFloat(() -> {
                AndroidUtilities.runOnUIThread(this::stepAnimation);
            }, 420, CubicBezierInterpolator.EASE_OUT_QUINT);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(dp(3), dp(3), dp(3), dp(3));

            tabs = new TextView[tabNames.length];
            for (int i = 0; i < tabNames.length; ++i) {
                TextView tab = new TextView(context);
                final int index = i;
                tab.setPadding(dp(12), dp(6), dp(12), dp(6));
                tab.setTypeface(AndroidUtilities.bold());
                tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tab.setText(tabNames[i]);
                // The external callback runs before setSelected, and it fires even when the tapped
                // tab is already selected, because only setSelected ignores a repeated index.
                tab.setOnClickListener(v -> {
                    if (onTabSelect != null) {
                        onTabSelect.run(index);
                    }
                    setSelected(index);
                });
                ScaleStateListAnimator.apply(tab);
                // Every tab except the first gets a 3dp left margin, which together with the 3dp
                // layout padding spaces the pills evenly.
                layout.addView(tab, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, Gravity.CENTER_VERTICAL | Gravity.LEFT, i == 0 ? 0 : 3, 0, 0, 0));
                tabs[i] = tab;
            }

            addView(layout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

            // Runs last because stepAnimation walks tabs and invalidates layout.
            updateColors();
        }

        /**
         * Colours each tab by its distance from the eased position: at 0.4, tab 0 gets t=0.6, tab
         * 1 gets t=0.4 and tab 2 gets t=0, where t is the blend from grey toward the accent
         * colour.
         */
        private void stepAnimation() {
            float selected = animatedSelected.set(this.selected);
            for (int i = 0; i < tabs.length; ++i) {
                float t = Utilities.clamp01(1 - Math.abs(selected - i));
                tabs[i].setTextColor(ColorUtils.blendARGB(
                        Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider),
                        Theme.getColor(Theme.key_featuredStickers_addButton, resourcesProvider),
                        t
                ));
            }
            // Requests a redraw so that dispatchDraw moves the highlight using the same eased
            // value.
            layout.invalidate();
        }

        @Override
        public void addColorKeys(HashSet<Integer> colorKeys) {
            colorKeys.add(Theme.key_windowBackgroundWhiteGrayText2);
            colorKeys.add(Theme.key_featuredStickers_addButton);
            colorKeys.add(Theme.key_windowBackgroundWhite);
        }

        @Override
        public boolean drawChild(@NonNull Canvas canvas, View child, long drawingTime) {
            // Only the tab layout child gets the shadowed backing, drawn before the child so that
            // it sits underneath it.
            if (shadowed && child == layout) {
                shadowPaint.setShadowLayer(dpf2(1.67f), 0, dpf2(.67f), 0x1f000000);
                shadowPaint.setColor(Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider));
                AndroidUtilities.rectTmp.set(
                    layout.getX(), layout.getY(),
                    layout.getX() + layout.getWidth(), layout.getY() + layout.getHeight()
                );
                canvas.drawRoundRect(
                    AndroidUtilities.rectTmp,
                    dp(18), dp(18),
                    shadowPaint
                );
            }
            return super.drawChild(canvas, child, drawingTime);
        }

        public boolean isTabVisible(int index) {
            // Out-of-range indices report false instead of throwing.
            return index >= 0 && index < tabs.length && tabs[index].getVisibility() == View.VISIBLE;
        }

        public void setSelected(int index) {
            // Skipping an unchanged index avoids restarting the colour pass for a selection that
            // is already in place.
            if (selected == index) return;
            this.selected = index;
            stepAnimation();
        }

        public void setTabVisible(int index, boolean visible) {
            if (index >= 0 && index < tabs.length) {
                // GONE rather than INVISIBLE, so the hidden tab gives up its space and the pill
                // shrinks; out-of-range indices are ignored.
                tabs[index].setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void updateColors() {
            stepAnimation();
            // With shadowed set, the background must be null because drawChild paints the backing
            // itself.
            layout.setBackground(shadowed ? null : Theme.createRoundRectDrawable(dp(18), Theme.getColor(Theme.key_windowBackgroundWhite, resourcesProvider)));
        }
    }


    /**
     * Draws the address as a ring of individually rotated glyphs along a rounded rectangle around
     * a 212dp-wide area, scrolling continuously while attached.
     */
    public static class AddressRingView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final PathMeasure pathMeasure = new PathMeasure();
        private final RectF oval = new RectF();
        /**
         * Reusable output buffers for PathMeasure.getPosTan, filled once per glyph during onDraw.
         */
        private final float[] position = new float[2];
        private final float[] tangent = new float[2];

        private final String address;
        private String ringText;
        /**
         * Unscaled width of each character of ringText; null until the first onSizeChanged, and
         * onDraw draws nothing until then.
         */
        private float[] characterAdvances;
        private float perimeter;
        private float addressWidth;
        /**
         * Current scroll distance along the path, animated from 0 up to addressWidth.
         */
        private float textOffset;
        /**
         * Stretch factor applied to glyph spacing so that the repeated text covers the perimeter
         * exactly.
         */
        private float advanceScale;
        private ValueAnimator scrollAnimator;

        public AddressRingView(Context context, String address) {
            super(context);
            // The address is upper-cased, underscores and hyphens become spaces, it is passed
            // through formatAddress, and a spaced dot separator is appended so that repeated
            // copies stay visually apart.
            this.address = formatAddress(
                address.toUpperCase()
                    .replace('_', ' ')
                    .replace('-', ' ')
            ) + "   ·   ";

            paint.setColor(0xff0072ce);
            paint.setTextSize(dp(12));
            paint.setTypeface(AndroidUtilities.getTypeface("fonts/rmono.ttf"));
        }

        private void restartScrollAnimator() {
            // Needs both a window and a measured ring; whichever of attach or onSizeChanged comes
            // second actually starts the scroll.
            if (!isAttachedToWindow() || addressWidth <= 0f) return;

            // Cancelled first so that two animators never write textOffset at the same time.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
            }
            scrollAnimator = ValueAnimator.ofFloat(0f, addressWidth);
            // Moves at 24dp per second: with an addressWidth of 480px and dp(24)=72px the loop
            // lasts about 6.7 seconds, and the floor of 1ms keeps the duration positive.
            scrollAnimator.setDuration(Math.max(1L, (long) (addressWidth / dp(24) * 1000f)));
            scrollAnimator.setInterpolator(new LinearInterpolator());
            // Each copy of the address is exactly addressWidth long, so jumping from addressWidth
            // back to 0 on repeat looks seamless.
            scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scrollAnimator.addUpdateListener(animator -> {
                textOffset = (float) animator.getAnimatedValue();
                invalidate();
            });
            scrollAnimator.start();
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            restartScrollAnimator();
        }

        @Override
        public void onDetachedFromWindow() {
            // Stopping the infinite animator on detach keeps it from invalidating a view that is
            // off screen; restartScrollAnimator creates a new one on the next attach.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
                scrollAnimator = null;
            }
            super.onDetachedFromWindow();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws nothing before layout has produced the glyph data or when the ring has zero
            // length.
            if (characterAdvances == null || perimeter <= 0f || addressWidth <= 0f) return;

            float advanceOffset = 0f;
            for (int i = 0; i < ringText.length(); i++) {
                float advance = characterAdvances[i] * advanceScale;
                // Path distance of the glyph centre: half its scaled advance plus all the advances
                // before it, minus the scroll; for example 5+100-300 = -195.
                float distance = advance / 2f + advanceOffset - textOffset;
                // Java's remainder keeps the sign of the dividend, so negatives are shifted up by
                // the perimeter; -195 on a 1000px ring becomes 805.
                distance %= perimeter;
                if (distance < 0f) {
                    distance += perimeter;
                }

                // Spaces are not drawn but still advance the offset below, keeping the gaps
                // between copies.
                if (ringText.charAt(i) != ' ' && pathMeasure.getPosTan(distance, position, tangent)) {
                    canvas.save();
                    canvas.translate(position[0], position[1]);
                    // Rotating by the tangent angle makes each glyph follow the clockwise path
                    // direction, so letters turn at the rounded corners.
                    canvas.rotate((float) Math.toDegrees(Math.atan2(tangent[1], tangent[0])));
                    // Shifting left by half the unscaled advance centres the glyph on the path
                    // point, and the 3dp baseline offset moves the text to sit across the line.
                    canvas.drawText(ringText, i, i + 1, -characterAdvances[i] / 2f, dp(3), paint);
                    canvas.restore();
                }
                advanceOffset += advance;
            }
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

            // The ring encloses a 212dp-wide area centred horizontally, running from 22dp to 266dp
            // down, and extends 12dp beyond it on every side.
            float cardWidth = dp(212);
            float cardLeft = (w - cardWidth) / 2f;
            float cardTop = dp(22);
            oval.set(
                    cardLeft - dp(12),
                    cardTop - dp(12),
                    (w + cardWidth) / 2f + dp(12),
                    dp(266) + dp(12)
            );
            path.reset();
            path.addRoundRect(oval, dp(32), dp(32), Path.Direction.CW);
            // Measured as a closed contour so that getPosTan accepts any distance in [0,
            // perimeter).
            pathMeasure.setPath(path, true);
            perimeter = pathMeasure.getLength();

            // repeat the address as many times as fit around the ring
            float addressTextWidth = paint.measureText(address);
            // Rounds to the nearest whole number of copies: a 1000px perimeter with a 300px
            // address yields 3 copies, with at least one.
            int repeatCount = Math.max(1, Math.round(perimeter / addressTextWidth));
            StringBuilder builder = new StringBuilder(address.length() * repeatCount);
            for (int i = 0; i < repeatCount; i++) {
                builder.append(address);
            }

            ringText = builder.toString();
            characterAdvances = new float[ringText.length()];
            float totalAdvance = 0f;
            for (int i = 0; i < ringText.length(); i++) {
                characterAdvances[i] = paint.measureText(ringText, i, i + 1);
                totalAdvance += characterAdvances[i];
            }
            // Continuing the example, 3 copies measure about 900px, so advances are stretched by
            // 1000/900, roughly 1.11, to close the ring without a seam.
            advanceScale = perimeter / totalAdvance;
            // Length of path covered by one copy after stretching (about 333px here), which is
            // also the scroll loop length.
            addressWidth = perimeter / repeatCount;
            // Size changes alter addressWidth, so the animator is rebuilt with the new range and
            // duration.
            restartScrollAnimator();
        }
    }


    /**
     * Square QR view drawn at the view's width, whose code is assembled into the layer 200ms after
     * the first attach.
     */
    public static class WalletQrCodeView extends View {

        private final QrCodeLayer layer = new QrCodeLayer();

        /**
         * Code still waiting to be assembled; it becomes null once startIntro has consumed it, so
         * the intro happens at most once.
         */
        private QrCodeLayer.Code pendingCode;
        private static final long INTRO_DELAY_MS = 200;

        public WalletQrCodeView(Context context, QrCodeLayer.Code code) {
            super(context);
            layer.setColor(0xFF000000);
            pendingCode = code;
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            if (pendingCode != null) {
                // A later attach does nothing, because pendingCode is already null by then.
                postDelayed(startIntro, INTRO_DELAY_MS);
            }
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            // Drops the delayed start and runs it immediately instead, so a view detached within
            // the 200ms still ends up with its code assembled.
            removeCallbacks(startIntro);
            startIntro.run();
        }

        private final Runnable startIntro = () -> {
            // Guard that makes the runnable a one-shot, even though it can be reached from both
            // the delayed post and onDetachedFromWindow.
            if (pendingCode == null) return;
            layer.assemble(pendingCode);
            layer.setBuildOverride(0f);
            pendingCode = null;
            invalidate();
        };

        @Override
        public void onDraw(Canvas canvas) {
            layer.draw(canvas, 0, 0, getWidth());
            // Keeps requesting frames only while the layer reports an animation in progress, so a
            // static code stops redrawing.
            if (layer.isAnimating()) {
                invalidate();
            }
        }
    }
}

/*
 * Runs the wallet screen: a balance card that can float up and down, a balance overlay placed
 * inside the action bar, and a two-page history pager with transactions and collectibles.
 * `animateCardFloat` drives `cardFloat` toward 0 or 1 and calls `updateBalancePosition` on every
 * frame. `createHistoryLayout` builds the pager. Each page's list is stored in `historyLists`, and
 * `tab` and `collectibleQuery` are shared state that the pager, the search tabs and the NFT
 * loading all read and write. `onNftsChanged` reacts to changes in `nftsList` by syncing the gift
 * stickers, updating `hasCollectibles`, and refreshing the history.
 */
package org.telegram.ui.Wallet;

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
     * The current page index. The pager's page selection updates it, and opening the search forces
     * it to `TAB_COLLECTIBLES`. It survives a rebuild of the history layout, which restores it
     * through `setPosition`.
     */
    private int tab;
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
                // The view type equals the page position, so each page gets its own list. Both
                // lists share `fillItems`, `onClick` and `onLongClick`, and `updateHistoryPage`
                // sets what each page shows.
                UniversalRecyclerView listView = new UniversalRecyclerView(context, currentAccount, classGuid, true, WalletActivity.this::fillItems, WalletActivity.this::onClick, WalletActivity.this::onLongClick, resourceProvider);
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

}

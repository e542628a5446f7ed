/*
 * Drives a wallet screen built from a card showing the balance, a send button and a paged history
 * of transactions and collectibles. The balance text can be moved off the card into an overlay
 * view. There a matrix is rebuilt from the card's front-face transform, blended toward an anchor
 * in the action bar by `balanceTransitionProgress`. History tabs grow or shrink with an animator
 * depending on whether collectibles exist, and learn cells take the place of history when the
 * wallet has nothing to list. Card floating and overscroll tilt are driven by edge-effect
 * callbacks and runnables posted on the list view.
 */
package org.telegram.ui.Wallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.UpdateAppearance;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AnimatedTextView;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.ColoredImageSpan;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.EdgeEffectTrackerFactory;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.ViewPagerFixed;
import org.telegram.ui.Stories.recorder.ButtonWithCounterView;

public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    // Scale of the balance when it sits in the action bar, relative to its size on the card
    private static final float BALANCE_TO_ACTION_BALANCE_SCALE = 18f / 23f;

    /**
     * Loaded lazily from update() once the wallet is ready, and only when it is not loaded, not
     * loading and has no error, so a failed load is not retried there.
     */
    private GramWallet.CollectiblesList nftsList;

    WalletCardComponent card;
    private LinearLayout buttonsContainer;
    private ButtonWithCounterView sendButton;

    /**
     * Adapter position of the card row, looked up through the layout manager in
     * showCardForStickers().
     */
    int cardItemPosition;
    /**
     * Buttons reach zero alpha once collapse hits 0.6 while their scale keeps shrinking up to 1;
     * for example collapse 0.3 gives alpha 0.5 and scaleY 0.7.
     */
    private static final float SEARCH_BUTTONS_COLLAPSE_END = 0.6f;

    private LinearLayout historyLayout;
    private ViewPagerFixed historyPager;
    WalletSearchTabs historySearchTabs;
    private FrameLayout historyTabsContainer;
    private ValueAnimator historyTabsAnimator;
    private GramWallet.TransactionsList transactionsList;
    boolean hasCollectibles;
    /**
     * Fraction from 0 to 1 that drives the tabs container's height, alpha and negative bottom
     * margin together.
     */
    private float historyTabsVisibility;
    private boolean showingLearnCells;

    private FrameLayout actionBarBalance;
    private View actionBarBalanceAnchor;
    private CharSequence gramIcon;
    private ColoredImageSpan balanceGramIconSpan;
    private BalanceLabelSpan balanceGramLabelSpan;
    private FrameLayout balanceOverlay;
    /**
     * showCardForStickers() treats a value of zero or below as the card not currently floating.
     */
    private float cardFloatTarget;
    private float searchButtonsCollapse;
    LinearLayout balanceLayout;

    /**
     * Maps balanceLayout's local coordinates into the overlay; it is only replaced when a newly
     * solved matrix differs, which is also what triggers the overlay redraw.
     */
    final Matrix balanceDrawTransform = new Matrix();
    /**
     * Keeps the card floating only while the list can still scroll up; at the top the card is
     * already in view, so the float is dropped.
     */
    private final Runnable hideCardFloat = () -> {
        if (listView == null) return;
        animateCardFloat(listView.canScrollVertically(-1));
    };

    private boolean topOverscrollVisible;

    /**
     * On a top pull or absorb it coalesces tilt updates into one run about a frame later by
     * removing any pending one first, and starts the float animation only on the first such event.
     * On release it posts one more update without removing, so the tilt can settle after the
     * finger lifts.
     */
    private final EdgeEffectTrackerFactory.OnEdgeEffectListener cardOverscrollListener = (edge, state, overscrollHeight) -> {
        if (card == null || listView == null) return;
        if (edge == EdgeEffectTrackerFactory.EDGE_TOP && (state == EdgeEffectTrackerFactory.STATE_PULL || state == EdgeEffectTrackerFactory.STATE_ABSORB)) {
            boolean wasVisible = topOverscrollVisible;
            topOverscrollVisible = true;
            listView.removeCallbacks(updateCardOverscrollTilt);
            listView.postDelayed(updateCardOverscrollTilt, 16);
            if (!wasVisible) animateCardFloat(true);
        } else if (edge == EdgeEffectTrackerFactory.EDGE_TOP && state == EdgeEffectTrackerFactory.STATE_RELEASE) {
            listView.postDelayed(updateCardOverscrollTilt, 16);
        }
    };

    /**
     * 0 keeps the balance on the card, 1 puts it at the action bar anchor; values in between blend
     * corner positions linearly.
     */
    private float balanceTransitionProgress;
    private int tab;
    /**
     * True while the balance is back on the card but a 3D card has not yet reported its front
     * content as presented.
     */
    boolean balanceReturningToCard;
    /**
     * In-card layout bounds captured when the balance moves into the overlay; they size it there
     * and restore its position when it returns.
     */
    private final Rect balanceCardBounds = new Rect();
    private final Matrix balanceFaceTransform = new Matrix();
    private final Matrix nextBalanceDrawTransform = new Matrix();
    /**
     * Four corners stored as x,y pairs in the order top-left, top-right, bottom-right,
     * bottom-left, matching the loops in updateBalanceOverlayTransform().
     */
    private final float[] balanceLocalCorners = new float[8];
    private final float[] balanceProjectedCorners = new float[8];
    private final float[] balanceTransitionCorners = new float[8];
    private final int[] balanceTargetLocation = new int[2];
    private final int[] balanceOverlayLocation = new int[2];
    private AnimatedTextView balanceView, usdBalanceView;
    boolean balanceInOverlay;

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
     * A draw-only span with a mutable color, so an existing label can be recolored without
     * rebuilding the text.
     */
    public static class BalanceLabelSpan extends CharacterStyle implements UpdateAppearance {
        private int color;

        public void setColor(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(color);
        }

        private BalanceLabelSpan(int color) {
            this.color = color;
        }
    }
}

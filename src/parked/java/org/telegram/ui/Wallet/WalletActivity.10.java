/*
 * Shows the wallet screen's scroll snapping and opens the detail sheet for a single wallet
 * transaction. WalletHeaderSnapHelper watches touches the owner forwards to it and decides whether
 * a gesture is vertical. It then snaps the outer list to its first or last item, either from a
 * fast fling or once all scrolling stops, and only while a history pager is attached.
 * openTransactionSheet sends unique gift transactions to StarGiftSheet. Otherwise it builds either
 * a swipeable pager over a copy of the loaded history or one content view with decryption
 * callbacks, and wraps that in a NewBottomSheet. In pager mode the sheet's own background is
 * replaced by a view that paints under each transformed page.
 */
package org.telegram.ui.Wallet;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.tl.TL_stars;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeBind;
import org.telegram.ui.Components.Bulletin;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.UniversalFragment;
import org.telegram.ui.Components.UniversalRecyclerView;
import org.telegram.ui.Components.ViewPagerFixed;
import org.telegram.ui.Stars.StarGiftSheet;

public class WalletActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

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
}

/*
 * Couples an outer vertical RecyclerView with the inner RecyclerView of the current Section
 * through AndroidX nested scrolling. Nested-scroll callbacks from either list are passed to a
 * NestedScrollCoupling. Its Host reads the section's geometry and moves the other list through
 * scrollOther, which measures the real movement with a shared scroll listener. After every
 * callback, every programmatic scroll and every pre-draw pass, updateGeometry recomputes the pin
 * state, the header translation and the inner content placement, and reports them to the Section.
 * Each inner list has a virtual offset, kept in pageStates until it is forgotten.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.IdentityHashMap;

/**
 * A parent scroller coupling two vertically scrolling RecyclerViews: an outer one and the
 * current inner one supplied by a {@link Section}.
 * <p>
 * The outer RecyclerView scrolls until the section's viewport reaches its pinned top; after that
 * the inner RecyclerView takes over. Travel the inner list cannot take is kept per page as a
 * virtual offset. If the section view or outer RecyclerView is detached, all coupling stops.
 * The coordinator never modifies data or adapter contents.
 */
public class NestedRecyclerCoordinatorLayout extends SizeNotifierFrameLayout implements NestedScrollingParent3 {

    /**
     * Only records the accepted axes so getNestedScrollAxes can report them; the scroll splitting
     * itself never goes through it.
     */
    private final NestedScrollingParentHelper nestedHelper = new NestedScrollingParentHelper(this);
    /**
     * Holds one PageState per inner list, matched by identity and created lazily by state(); an
     * entry stays until forgetInnerRecyclerView removes it.
     */
    private final IdentityHashMap<RecyclerView, PageState> pageStates = new IdentityHashMap<>();
    /**
     * Reusable buffer for the legacy onNestedScroll overload; it is zeroed before each use and its
     * result is discarded.
     */
    private final int[] legacyConsumed = new int[2];
    /**
     * The coupling sees this layout only through this Host; without an inner list the offsets read
     * as 0 and writes are dropped.
     */
    private final NestedScrollCoupling coupling = new NestedScrollCoupling(new NestedScrollCoupling.Host() {
        @Override
        public float innerOffset() {
            return innerRecyclerView == null ? 0f : section.getInnerScrollOffset(innerRecyclerView);
        }

        @Override
        public float outerStopTop() {
            return section.getPinnedTop(NestedRecyclerCoordinatorLayout.this);
        }

        @Override
        public int scrollInner(int dy) {
            return scrollOther(innerRecyclerView, dy);
        }

        @Override
        public int scrollOuter(int dy) {
            return scrollOther(outerRecyclerView, dy);
        }

        @Override
        public float sharedStartTop() {
            return getSharedStartTop();
        }

        @Override
        public float viewportTop() {
            return getViewportTop();
        }

        @Override
        public int virtualOffset() {
            return innerRecyclerView == null ? 0 : state(innerRecyclerView).virtualOffset;
        }

        @Override
        public void virtualOffset(int value) {
            // Clamped at zero, so giving back more than is stored leaves 0 (for example 5 - 8
            // stores 0).
            if (innerRecyclerView != null) state(innerRecyclerView).virtualOffset = Math.max(0, value);
        }
    });
    /**
     * The section can switch inner lists without notice, so each frame re-resolves the inner list
     * and refreshes the header and pin state before drawing.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = () -> {
        resolveInnerRecyclerView();
        updateGeometry();
        return true;
    };
    /**
     * Attached to the outer list and the current inner list; it serves both to measure
     * programmatic scrolls and to refresh geometry after scrolls nobody else reports.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Adds up the motion of the list that scrollOther is currently driving, which is how
            // the real distance moved is learned.
            if (recyclerView == captureTarget) capturedDy += dy;
            // Nested-scroll callbacks and programmatic scrolls refresh geometry themselves.
            if (callbackSource == null && programmaticDepth == 0) updateGeometry();
        }
    };

    private RecyclerView outerRecyclerView;
    private RecyclerView innerRecyclerView;
    /**
     * List whose onScrolled deltas are currently summed into capturedDy; null when no programmatic
     * scroll is running.
     */
    private RecyclerView captureTarget;
    /**
     * The view whose nested-scroll callback is being handled; scrollOther refuses to scroll it.
     */
    private View callbackSource;
    private Section section;
    private int capturedDy;
    /**
     * Depth of nested scrollOther calls; while above zero, nested-scroll callbacks are ignored so
     * programmatic scrolls are not fed back into the coupling.
     */
    private int programmaticDepth;
    /**
     * Changed only through setPinned and setHeaderPinned, so the Section hears each transition
     * once.
     */
    private boolean pinned;
    private boolean headerPinned;
    private PageSwitchPolicy pageSwitchPolicy = PageSwitchPolicy.RESET_INNER_WHEN_UNPINNED;

    public NestedRecyclerCoordinatorLayout(Context context) {
        super(context);
    }

    /**
     * Example: with pinnedTop 100, a header top of 80 and a header offset of 20, the free-floating
     * top is 60 and 100 is returned; with a header top of 200 it returns 180.
     */
    private float getSharedStartTop() {
        float pinnedTop = section.getPinnedTop(this);
        if (section.getPinnedHeader() == null) return pinnedTop;
        // Viewport top at which the pinned header reaches its pinned position, never above the pinned top.
        float configuredHeaderTop = section.getPinnedHeaderTop(this);
        float freeFloatingTop = configuredHeaderTop - section.getPinnedHeaderOffset(this);
        return Math.max(pinnedTop, freeFloatingTop);
    }

    /**
     * Measures how far the list has scrolled past its first item. It returns 0 when the list
     * cannot scroll up or has no layout manager, and infinity when item 0 is not laid out, since
     * the distance is then unknown. Example: paddingTop 10, decorated top -40 and margin 0 give
     * 50.
     */
    public static float getStartOffset(@NonNull RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || !recyclerView.canScrollVertically(-1)) return 0f;
        final View firstChild = layoutManager.findViewByPosition(0);
        if (firstChild == null) return Float.POSITIVE_INFINITY;
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) firstChild.getLayoutParams();
        return Math.max(0f, recyclerView.getPaddingTop() - layoutManager.getDecoratedTop(firstChild) + params.topMargin);
    }

    private float getViewportTop() {
        return getYRelativeTo(section.getViewportView(), this);
    }

    /**
     * Sums each view's y up the parent chain, minus every parent's scrollY. If the chain ends at a
     * non-View parent before reaching the ancestor, the view is detached or outside it, and
     * infinity is returned; callers treat that as unattached.
     */
    private static float getYRelativeTo(View view, View ancestor) {
        float y = 0f;
        while (view != ancestor) {
            y += view.getY();
            final ViewParent parent = view.getParent();
            if (!(parent instanceof View)) return Float.POSITIVE_INFINITY;
            view = (View) parent;
            y -= view.getScrollY();
        }
        return y;
    }

    private boolean isPinnedPosition() {
        // A half-pixel tolerance absorbs the rounding of fractional view positions.
        return isSectionAttached() && getViewportTop() <= section.getPinnedTop(this) + .5f;
    }

    /**
     * Besides window attachment, the viewport must be a descendant of this layout; otherwise
     * getYRelativeTo gives infinity.
     */
    private boolean isSectionAttached() {
        return section != null && outerRecyclerView != null &&
                section.getViewportView().isAttachedToWindow() &&
                !Float.isInfinite(getYRelativeTo(section.getViewportView(), this));
    }

    private boolean knownTarget(View target) {
        // Re-resolves first, so an inner list the section has just switched to is recognised in
        // the same callback.
        resolveInnerRecyclerView();
        return target == outerRecyclerView || target == innerRecyclerView;
    }

    /**
     * Keeps exactly one inner list hooked to the scroll listener; the old list is stopped first so
     * its fling cannot keep moving unobserved.
     */
    private void resolveInnerRecyclerView() {
        RecyclerView recyclerView = section == null ? null : section.getCurrentInnerRecyclerView();
        if (recyclerView == innerRecyclerView) return;
        if (innerRecyclerView != null) {
            innerRecyclerView.stopScroll();
            innerRecyclerView.removeOnScrollListener(scrollListener);
        }
        innerRecyclerView = recyclerView;
        // The outer list already carries the listener, and adding it twice would report each
        // onScrolled twice and double capturedDy.
        if (recyclerView != null && recyclerView != outerRecyclerView) {
            state(recyclerView);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    // Scrolls the target and returns the distance it actually moved, as reported to the scroll
    // listener, clamped to the requested delta.
    private int scrollOther(@Nullable RecyclerView target, int dy) {
        if (target == null || dy == 0) return 0;
        // Scrolling the view that is dispatching the current nested-scroll callback is refused
        // outright.
        if (target == callbackSource) throw new IllegalStateException("Reentrant scrollBy on nested-scroll source");
        // The previous capture is saved and restored, so a nested call leaves the outer call's
        // running total intact.
        final RecyclerView previousTarget = captureTarget;
        final int previousDy = capturedDy;
        captureTarget = target;
        capturedDy = 0;
        programmaticDepth++;
        try {
            target.scrollBy(0, dy);
            final int capturedDelta = capturedDy;
            // The result never exceeds the request or reverses direction: asking for 30 and seeing
            // 45 returns 30, and seeing -5 returns 0.
            return dy > 0 ? Math.max(0, Math.min(dy, capturedDelta)) : Math.min(0, Math.max(dy, capturedDelta));
        } finally {
            programmaticDepth--;
            captureTarget = previousTarget;
            capturedDy = previousDy;
        }
    }

    /**
     * The Section is notified only on an actual change.
     */
    private void setHeaderPinned(boolean value) {
        if (headerPinned == value) return;
        headerPinned = value;
        if (section != null) section.onHeaderPinnedChanged(value);
    }

    private void setPinned(boolean value) {
        if (pinned == value) return;
        pinned = value;
        if (section != null) section.onPinnedChanged(value);
    }

    private PageState state(RecyclerView recyclerView) {
        PageState state = pageStates.get(recyclerView);
        if (state == null) {
            state = new PageState();
            pageStates.put(recyclerView, state);
        }
        return state;
    }

    private void stopScrolling() {
        if (outerRecyclerView != null) outerRecyclerView.stopScroll();
        if (innerRecyclerView != null) innerRecyclerView.stopScroll();
    }

    /**
     * While detached, the header is hidden and both offsets read infinite. Otherwise the header is
     * translated so its top is the later of the viewport-following position and its configured
     * pinned top. The inner content is placed below the header, and the pin flags use a half-pixel
     * tolerance.
     */
    private void updateGeometry() {
        if (section == null) return;
        final View header = section.getPinnedHeader();
        if (!isSectionAttached()) {
            if (header != null) header.setVisibility(View.INVISIBLE);
            setPinned(false);
            setHeaderPinned(false);
            section.onPinOffsetChanged(Float.POSITIVE_INFINITY);
            section.onHeaderPinOffsetChanged(Float.POSITIVE_INFINITY);
            return;
        }
        final float viewportTop = getViewportTop();
        final float pinTop = section.getPinnedTop(this);
        if (header != null) {
            // Example: viewportTop 300, header offset 20 and header top 100 give a nominal top of
            // 320 (following); at viewportTop 50 it is 70, so 100 is used and the header is
            // pinned.
            final float pinnedTop = viewportTop + section.getPinnedHeaderOffset(this);
            final float headerTop = section.getPinnedHeaderTop(this);
            final float nominalHeaderTop = Math.max(pinnedTop, headerTop);
            // Translation is relative to the header's laid-out top, so the header's own layout
            // position is never changed.
            final float headerTranslation = nominalHeaderTop - header.getTop();
            // The header follows the viewport until it reaches its pinned top, then stays there.
            header.setTranslationY(headerTranslation);
            header.setVisibility(View.VISIBLE);

            final float maxTopInset = section.getInnerContentMaxTopInset(this);
            if (innerRecyclerView != null && maxTopInset >= 0f && !Float.isNaN(maxTopInset) && !Float.isInfinite(maxTopInset)) {
                // Inner content starts below the header, relative to the viewport and minus the inset.
                final int inset = Math.max(0, Math.round(maxTopInset));
                // Example: nominal top 100, header height 48, viewportTop 50 and inset 10 give 100
                // + 48 - 50 - 10 = 88.
                final float innerStart = nominalHeaderTop + header.getMeasuredHeight() - viewportTop - inset;
                section.applyInnerContentGeometry(this, innerRecyclerView, inset, innerStart);
            }

            setHeaderPinned(pinnedTop <= headerTop + .5f);
            // Clamped at 0 once pinned; for example a pinnedTop of 70 against a header top of 100
            // reports 0.
            section.onHeaderPinOffsetChanged(Math.max(0f, pinnedTop - headerTop));
        } else {
            setHeaderPinned(false);
        }
        setPinned(viewportTop <= pinTop + .5f);
        section.onPinOffsetChanged(Math.max(0f, viewportTop - pinTop));
    }

    public LinearLayoutManager createOuterLayoutManager(Context context) {
        // Downward scrolls of the outer list stop exactly where the viewport reaches its pinned
        // top. The remainder is returned as unconsumed, so the nested-scroll path can hand it to
        // the inner list.
        return new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {

            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                if (dy > 0 && section != null) {
                    int scrolled = 0;
                    while (scrolled < dy) {
                        // Scrolling goes in batches of at most half the height (at least 1), so a
                        // section that becomes attached during a long scroll is capped on the next
                        // batch. Example: dy 1000, height 800 and a viewport 250 above the pin
                        // give one batch of 250, then a stop.
                        int requested = Math.min(dy - scrolled, Math.max(1, getHeight() / 2));
                        if (isSectionAttached()) {
                            final int viewportRemaining = Math.max(0, Math.round(getViewportTop() - section.getPinnedTop(NestedRecyclerCoordinatorLayout.this)));
                            if (viewportRemaining == 0) break;
                            requested = Math.min(requested, viewportRemaining);
                        }
                        final int batchConsumed = super.scrollVerticallyBy(requested, recycler, state);
                        scrolled += batchConsumed;
                        // A short batch means the list hit its end, so looping further would
                        // consume nothing.
                        if (batchConsumed < requested) break;
                    }
                    return scrolled;
                }
                return super.scrollVerticallyBy(dy, recycler, state);
            }
        };
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A new touch stops any fling on either list before the children see the event.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) stopScrolling();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        return false;
    }

    public void forgetInnerRecyclerView(@NonNull RecyclerView recyclerView) {
        // A later state() call for the same list starts again with a virtual offset of 0.
        pageStates.remove(recyclerView);
    }

    public float getDistanceToPinFloat() {
        // Infinite while the section is not attached, the same sentinel sent through
        // onPinOffsetChanged.
        return isSectionAttached() ? Math.max(0f, getViewportTop() - section.getPinnedTop(this)) : Float.POSITIVE_INFINITY;
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedHelper.getNestedScrollAxes();
    }

    public boolean isHeaderPinned() {
        return headerPinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Hooked only while attached, so geometry is refreshed every frame the layout may draw.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    public void onDetachedFromWindow() {
        stopScrolling();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Callbacks are ignored for unknown targets, for a detached section, and during the
        // layout's own programmatic scrolls.
        if (programmaticDepth != 0 || !knownTarget(target) || !isSectionAttached()) return;
        // Marking the dispatching view makes the coupling's attempts to scrollBy that same view
        // fail in scrollOther.
        callbackSource = target;
        try {
            consumed[1] += coupling.preScroll(target == outerRecyclerView, dy);
        } finally {
            callbackSource = null;
            // Runs even if the coupling throws, so the source mark is cleared and the geometry
            // matches whatever moved.
            updateGeometry();
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        if (programmaticDepth != 0 || !knownTarget(target) || !isSectionAttached()) return;
        callbackSource = target;
        try {
            // Only the vertical slot is added to; horizontal travel is never taken.
            consumed[1] += coupling.postScroll(target == outerRecyclerView, dyConsumed, dyUnconsumed);
        } finally {
            callbackSource = null;
            updateGeometry();
        }
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        nestedHelper.onNestedScrollAccepted(child, target, axes, type);
    }

    /**
     * Stops flings, then re-resolves the inner list and geometry; to be called after the section's
     * content or current page changes.
     */
    public void onSectionChanged() {
        stopScrolling();
        resolveInnerRecyclerView();
        updateGeometry();
    }

    public void onSectionTransition() {
        stopScrolling();
        resolveInnerRecyclerView();
        updateGeometry();
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Only vertical scrolls from the outer or current inner list are accepted, and none while
        // a programmatic scroll is running.
        return programmaticDepth == 0 && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && knownTarget(target);
    }

    @Override
    public void onStopNestedScroll(@NonNull View child, int type) {
        nestedHelper.onStopNestedScroll(child, type);
    }

    /**
     * Ensures the list has a PageState. While not pinned, either resets the list to its top with
     * no virtual offset, or pins the outer list so the list's current scroll stays visible.
     */
    public void prepareInnerRecyclerView(@NonNull RecyclerView recyclerView) {
        state(recyclerView);
        if (section != null && !isPinnedPosition()) {
            // Scrolling to position 0 with offset 0 is used when the layout manager is linear,
            // which also undoes any top offset.
            if (pageSwitchPolicy == PageSwitchPolicy.RESET_INNER_WHEN_UNPINNED) {
                recyclerView.stopScroll();
                state(recyclerView).virtualOffset = 0;
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager)
                    ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
                else
                    recyclerView.scrollToPosition(0);
            } else if (recyclerView.canScrollVertically(-1) && isSectionAttached()) {
                // Example: a viewport 120.4 px below its pinned top scrolls the outer list by 120.
                final float distance = getViewportTop() - section.getPinnedTop(this);
                scrollOther(outerRecyclerView, Math.max(0, Math.round(distance)));
            }
        }
        updateGeometry();
    }

    /**
     * Applies the top inset and translates the RecyclerView by the given offset minus its
     * stored virtual offset.
     */
    public void setInnerContentGeometry(@NonNull RecyclerView recyclerView, int topInset, float scrollOffset) {
        setInnerContentTopInset(recyclerView, topInset);
        // Example: an offset of 88 with a virtual offset of 30 gives a translation of 58; the
        // setter is skipped when nothing changed.
        final float translationY = scrollOffset - state(recyclerView).virtualOffset;
        if (recyclerView.getTranslationY() != translationY) recyclerView.setTranslationY(translationY);
    }

    /**
     * Changes the top padding while keeping the first laid-out item at its current position.
     */
    public void setInnerContentTopInset(@NonNull RecyclerView recyclerView, int topInset) {
        final int clampedInset = Math.max(0, topInset);
        if (recyclerView.getPaddingTop() == clampedInset) return;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The first laid-out child is the anchor; its offset below the old padding is measured
        // before the padding changes.
        View anchor = layoutManager == null || layoutManager.getChildCount() == 0 ? null : layoutManager.getChildAt(0);
        final int anchorPosition = anchor == null ? RecyclerView.NO_POSITION : layoutManager.getPosition(anchor);
        final int anchorOffset = anchor == null ? 0 :
                layoutManager.getDecoratedTop(anchor) - recyclerView.getPaddingTop() - ((RecyclerView.LayoutParams) anchor.getLayoutParams()).topMargin;
        recyclerView.setPadding(recyclerView.getPaddingLeft(), clampedInset, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        // The anchor is restored only for linear layout managers; example: padding 10, decorated
        // top 4, margin 0 gives offset -6, placed 6 px above the new padding edge.
        if (layoutManager instanceof LinearLayoutManager && anchorPosition != RecyclerView.NO_POSITION)
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(anchorPosition, anchorOffset);
    }

    /**
     * Flings are stopped and the listener is moved, so only the current outer list is observed.
     */
    public void setOuterRecyclerView(@Nullable RecyclerView recyclerView) {
        stopScrolling();
        if (outerRecyclerView != null) outerRecyclerView.removeOnScrollListener(scrollListener);
        outerRecyclerView = recyclerView;
        if (outerRecyclerView != null) outerRecyclerView.addOnScrollListener(scrollListener);
        resolveInnerRecyclerView();
        updateGeometry();
    }

    public void setPageSwitchPolicy(@NonNull PageSwitchPolicy value) {
        pageSwitchPolicy = value;
    }

    /**
     * A null section stops all coupling: updateGeometry returns early and the inner list is
     * unhooked.
     */
    public void setSection(@Nullable Section section) {
        stopScrolling();
        this.section = section;
        resolveInnerRecyclerView();
        updateGeometry();
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    /**
     * The legacy overload has no consumed array, so a zeroed shared one is passed and its result
     * ignored.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        legacyConsumed[0] = 0;
        legacyConsumed[1] = 0;
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, legacyConsumed);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH);
    }

    /**
     * Inner travel the list could not take, kept per inner list and never negative when written
     * through the Host.
     */
    public static final class PageState {
        int virtualOffset;

        private PageState() {}
    }

    /**
     * Chooses what prepareInnerRecyclerView does with a page shown while the section is not
     * pinned.
     */
    public enum PageSwitchPolicy {
        RESET_INNER_WHEN_UNPINNED,
        PIN_OUTER_AND_KEEP_INNER
    }

    /**
     * Supplies the geometry of the current section and receives its pin state changes.
     */
    public interface Section {
        /**
         * Must sit inside this layout for the section to count as attached; its position decides
         * all pin state.
         */
        @NonNull
        View getViewportView();

        @Nullable
        RecyclerView getCurrentInnerRecyclerView();

        @Nullable
        View getPinnedHeader();

        /**
         * In this layout's coordinates; the viewport counts as pinned within half a pixel of it.
         */
        float getPinnedTop(@NonNull NestedRecyclerCoordinatorLayout parent);

        float getPinnedHeaderOffset(@NonNull NestedRecyclerCoordinatorLayout parent);

        float getPinnedHeaderTop(@NonNull NestedRecyclerCoordinatorLayout parent);

        /**
         * Top inset for the inner RecyclerView; a negative, NaN or infinite value skips
         * {@link #applyInnerContentGeometry}.
         */
        float getInnerContentMaxTopInset(@NonNull NestedRecyclerCoordinatorLayout parent);

        /**
         * Receives the inner RecyclerView's top inset and the offset of its content start below
         * the pinned header, relative to the viewport.
         */
        void applyInnerContentGeometry(@NonNull NestedRecyclerCoordinatorLayout parent, @NonNull RecyclerView recyclerView,
                                       int contentTopInset, float visibleScrollOffset);

        /** Returns the current vertical scroll offset of the given inner RecyclerView. */
        float getInnerScrollOffset(@NonNull RecyclerView recyclerView);

        void onPinnedChanged(boolean pinned);

        /** Called whenever the pinned header changes between pinned and not pinned. */
        void onHeaderPinnedChanged(boolean pinned);

        /**
         * Distance of the viewport above its pinned top, clamped at 0, or infinite while detached.
         */
        void onPinOffsetChanged(float offset);

        /** Distance left before the header pins; infinite while the section is detached. */
        void onHeaderPinOffsetChanged(float offset);
    }
}

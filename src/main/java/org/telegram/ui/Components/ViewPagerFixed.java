/*
 * A horizontal pager that keeps the current page and, while a swipe or a scroll runs, the page
 * coming in. Pages come from an Adapter by view type (one view is kept per type and bound again
 * when shown; a new one is made when both pages share a type). A finger drag moves both pages;
 * let go past a third of the width (or flung) it settles on the new page, else it goes back. The
 * TabsView made by createTabsView lists the adapter's titles, follows the pager and scrolls it on tap.
 */
package org.telegram.ui.Components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

public class ViewPagerFixed extends FrameLayout {

    /** Gives the pager its pages. */
    public static abstract class Adapter {
        public abstract int getItemCount();

        public abstract View createView(int viewType);

        public abstract void bindView(View view, int position, int viewType);

        public int getItemViewType(int position) {
            return 0;
        }

        public CharSequence getItemTitle(int position) {
            return null;
        }
    }

    protected final Theme.ResourcesProvider resourcesProvider;
    private Adapter adapter;
    protected int currentPosition;
    /** [0] the shown page, [1] the page coming in during a swipe or scroll, else null. */
    private final View[] viewPages = new View[2];
    private int nextPosition = -1;
    private final SparseArray<View> viewsByType = new SparseArray<>();
    private ValueAnimator scrollAnimator;
    /** Whether the running scrollAnimator ends on the page coming in (false: it goes back). */
    private boolean scrollComplete;
    private TabsView tabsView;
    private boolean allowDisallowInterceptTouch = true;

    private final int touchSlop;
    private float downX, downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public ViewPagerFixed(Context context) {
        this(context, null);
    }

    public ViewPagerFixed(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClipChildren(true);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        viewsByType.clear();
        rebuild(false);
        fillTabs(false);
    }

    /** The page shown first (before setAdapter) or at once, without animation. */
    public void setPosition(int position) {
        cancelScroll();
        currentPosition = Math.max(0, position);
        if (adapter != null) {
            rebuild(false);
            fillTabs(false);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** The page shown (null before the adapter gives one). */
    public View getCurrentView() {
        return viewPages[0];
    }

    /** The shown page and the page coming in (null when none). */
    public View[] getViewPages() {
        return viewPages;
    }

    /**
     * Drops the pages and shows the current position again from the adapter (clamped to its
     * count), binding it anew.
     */
    public void rebuild(boolean animated) {
        cancelScroll();
        for (int i = 0; i < viewPages.length; i++) {
            if (viewPages[i] != null) {
                removeView(viewPages[i]);
                viewPages[i] = null;
            }
        }
        nextPosition = -1;
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        currentPosition = Math.min(currentPosition, adapter.getItemCount() - 1);
        viewPages[0] = attachPage(currentPosition);
        setTranslationX(viewPages[0], 0);
    }

    /** Fills the tabs made by createTabsView with the adapter's titles. */
    public void fillTabs(boolean animated) {
        if (tabsView != null) {
            tabsView.fill();
        }
    }

    /** Scrolls to position with an animation; false when it is out of range, shown or moving. */
    public boolean scrollToPosition(int position) {
        if (adapter == null || position < 0 || position >= adapter.getItemCount() || position == currentPosition
                || scrollAnimator != null || dragging) {
            return false;
        }
        prepareNext(position);
        animateTo(true, 250);
        return true;
    }

    /** Called on each frame of a swipe or scroll; manual when a finger drives it. */
    public void onTabAnimationUpdate(boolean manual) {
    }

    /** Called when a page becomes the shown one. */
    public void onTabPageSelected(int page) {
    }

    /** Space at each side of the tabs row. */
    public int tabMarginDp() {
        return 16;
    }

    /** False: children asking not to be intercepted do not stop this pager's swipe. */
    public void setAllowDisallowInterceptTouch(boolean allow) {
        allowDisallowInterceptTouch = allow;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (allowDisallowInterceptTouch) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        } else if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /** A row of the adapter's titles, one a tab; roundSelector marks the chosen tab with a pill. */
    public TabsView createTabsView(boolean roundSelector, int width) {
        tabsView = new TabsView(getContext(), roundSelector);
        tabsView.setLayoutParams(new ViewGroup.LayoutParams(width, AndroidUtilities.dp(40)));
        tabsView.fill();
        return tabsView;
    }

    private View attachPage(int position) {
        int viewType = adapter.getItemViewType(position);
        View view = viewsByType.get(viewType);
        if (view == null || view.getParent() != null && view.getParent() != this || view == viewPages[0]) {
            view = adapter.createView(viewType);
            viewsByType.put(viewType, view);
        }
        if (view.getParent() == this) {
            removeView(view);
        }
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.bindView(view, position, viewType);
        return view;
    }

    private void prepareNext(int position) {
        nextPosition = position;
        viewPages[1] = attachPage(position);
        setOffset(0);
    }

    /** offset: how far the shown page moved, in pixels (negative toward a later page). */
    private void setOffset(float offset) {
        float width = getAvailableTranslationX();
        if (viewPages[0] != null) {
            setTranslationX(viewPages[0], offset);
        }
        if (viewPages[1] != null) {
            int dir = nextPosition > currentPosition ? 1 : -1;
            setTranslationX(viewPages[1], offset + dir * width);
        }
        if (tabsView != null) {
            tabsView.setProgress(currentPosition, nextPosition, Math.abs(offset) / width);
        }
    }

    private void animateTo(boolean complete, long duration) {
        float width = getAvailableTranslationX();
        int dir = nextPosition > currentPosition ? 1 : -1;
        float from = viewPages[0] != null ? viewPages[0].getTranslationX() : 0;
        float to = complete ? -dir * width : 0;
        scrollAnimator = ValueAnimator.ofFloat(from, to);
        scrollComplete = complete;
        scrollAnimator.setDuration(duration);
        scrollAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        scrollAnimator.addUpdateListener(a -> {
            setOffset((float) a.getAnimatedValue());
            onTabAnimationUpdate(false);
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (scrollAnimator != animation) {
                    return;
                }
                scrollAnimator = null;
                settle(complete);
            }
        });
        scrollAnimator.start();
    }

    private void settle(boolean complete) {
        View leaving = complete ? viewPages[0] : viewPages[1];
        if (leaving != null) {
            removeView(leaving);
        }
        int oldPosition = currentPosition;
        if (complete) {
            viewPages[0] = viewPages[1];
            currentPosition = nextPosition;
        }
        viewPages[1] = null;
        nextPosition = -1;
        if (viewPages[0] != null) {
            setTranslationX(viewPages[0], 0);
        }
        if (tabsView != null) {
            tabsView.setProgress(currentPosition, -1, 0);
        }
        onTabAnimationUpdate(false);
        if (complete) {
            onTabPageSelected(currentPosition);
            onItemSelected(viewPages[0], leaving, oldPosition, currentPosition);
        }
    }

    private void cancelScroll() {
        if (scrollAnimator != null) {
            ValueAnimator animator = scrollAnimator;
            scrollAnimator = null;
            animator.cancel();
            settle(scrollComplete);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getItemCount() < 2 || scrollAnimator != null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 1.5f && startDrag(dx)) {
                return true;
            }
        }
        return false;
    }

    private boolean startDrag(float dx) {
        int target = currentPosition + (dx < 0 ? 1 : -1);
        if (target < 0 || target >= adapter.getItemCount()) {
            return false;
        }
        dragging = true;
        prepareNext(target);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
                return adapter != null && adapter.getItemCount() > 1;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && adapter != null && scrollAnimator == null) {
                float dx = ev.getX() - downX;
                if (Math.abs(dx) <= touchSlop || !startDrag(dx)) {
                    return true;
                }
            } else {
                return false;
            }
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int dir = nextPosition > currentPosition ? 1 : -1;
        float dx = ev.getX() - downX;
        // The drag stays between the shown page and the one it started toward.
        float offset = dir > 0 ? Math.max(-getAvailableTranslationX(), Math.min(0, dx)) : Math.min(getAvailableTranslationX(), Math.max(0, dx));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(offset);
                onTabAnimationUpdate(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                boolean flung = Math.abs(velocity) > AndroidUtilities.dp(600) && Math.signum(velocity) == -dir;
                boolean complete = ev.getActionMasked() == MotionEvent.ACTION_UP && (Math.abs(offset) > getAvailableTranslationX() / 3f || flung);
                animateTo(complete, 200);
                break;
        }
        return true;
    }

    /** The pager's titles in a row; tap one to scroll there. */
    public class TabsView extends FrameLayout {
        private final boolean roundSelector;
        private final LinearLayout row;
        private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int selectorKey = Theme.key_windowBackgroundWhiteBlueText;
        private int activeTextKey = Theme.key_windowBackgroundWhiteBlackText;
        private int inactiveTextKey = Theme.key_windowBackgroundWhiteGrayText2;
        private int from, to = -1;
        private float progress;

        TabsView(Context context, boolean roundSelector) {
            super(context);
            this.roundSelector = roundSelector;
            setWillNotDraw(false);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            addView(row, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        }

        /** Theme keys: selector, chosen tab's text, other tabs' text, press ripple, background. */
        public void setColors(int selectorKey, int activeTextKey, int inactiveTextKey, int rippleKey, int backgroundKey) {
            this.selectorKey = selectorKey;
            this.activeTextKey = activeTextKey;
            this.inactiveTextKey = inactiveTextKey;
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setBackground(Theme.createSelectorDrawable(Theme.getColor(rippleKey, resourcesProvider), 2));
            }
            updateTexts();
            invalidate();
        }

        void fill() {
            row.removeAllViews();
            from = currentPosition;
            to = -1;
            progress = 0;
            int count = adapter == null ? 0 : adapter.getItemCount();
            row.setPadding(AndroidUtilities.dp(tabMarginDp()), 0, AndroidUtilities.dp(tabMarginDp()), 0);
            for (int i = 0; i < count; i++) {
                final int position = i;
                TextView tab = new TextView(getContext());
                CharSequence title = adapter.getItemTitle(i);
                tab.setText(TextUtils.isEmpty(title) ? "" : title);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tab.setTypeface(AndroidUtilities.bold());
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
                tab.setOnClickListener(v -> scrollToPosition(position));
                row.addView(tab, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
            }
            updateTexts();
            invalidate();
        }

        void setProgress(int from, int to, float progress) {
            this.from = from;
            this.to = to;
            this.progress = progress;
            updateTexts();
            invalidate();
        }

        private void updateTexts() {
            int shown = to >= 0 && progress > .5f ? to : from;
            for (int i = 0; i < row.getChildCount(); i++) {
                ((TextView) row.getChildAt(i)).setTextColor(Theme.getColor(i == shown ? activeTextKey : inactiveTextKey, resourcesProvider));
            }
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            if (from >= 0 && from < row.getChildCount()) {
                View a = row.getChildAt(from);
                View b = to >= 0 && to < row.getChildCount() ? row.getChildAt(to) : a;
                float left = row.getLeft() + AndroidUtilities.lerp(a.getLeft(), b.getLeft(), progress);
                float right = row.getLeft() + AndroidUtilities.lerp(a.getRight(), b.getRight(), progress);
                selectorPaint.setColor(Theme.getColor(selectorKey, resourcesProvider));
                if (roundSelector) {
                    selectorPaint.setAlpha(40);
                    float inset = AndroidUtilities.dp(4);
                    AndroidUtilities.rectTmp.set(left, inset, right, getHeight() - inset);
                    float r = AndroidUtilities.rectTmp.height() / 2f;
                    canvas.drawRoundRect(AndroidUtilities.rectTmp, r, r, selectorPaint);
                } else {
                    canvas.drawRect(left, getHeight() - AndroidUtilities.dp(2), right, getHeight(), selectorPaint);
                }
            }
            super.dispatchDraw(canvas);
        }
    }

    /** How far a page moves to be fully out (the width a swipe covers). */
    public float getAvailableTranslationX() {
        return Math.max(1, getWidth());
    }

    /** Places a page tx pixels from its rest place (subclasses may transform it further). */
    public void setTranslationX(View child, float tx) {
        child.setTranslationX(tx);
    }

    /** Called when a swipe or scroll has made currentPage the shown one. */
    public void onItemSelected(View currentPage, View oldPage, int oldPosition, int newPosition) {
    }
}

/*
 * Hosts a stack of page views in a horizontally swiping pager inside a bottom sheet, where Back
 * and swipe gestures step back through pages before the sheet itself closes. Pages live in a list
 * that the pager's adapter reads by index. The adapter is attached lazily on the first show, so
 * pages added before that need no rebuild. A custom container draws one rounded background whose
 * top edge follows the visible page's reported top, blended across a swipe, and flattens into a
 * full-height bar near the status bar. Taps above that edge dismiss the sheet, and an optional
 * fixed footer is measured first and shortens the pager.
 */
package org.telegram.ui.Wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.Utilities;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AnimatedFloat;
import org.telegram.ui.Components.CubicBezierInterpolator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.ViewPagerFixed;

public class NavBottomSheet extends BottomSheet {

    /**
     * Page views in pager order. The adapter's view type equals the position, so each index maps
     * to exactly this view instance, and nothing here reorders the list.
     */
    private final ArrayList<View> pageViews = new ArrayList<>();

    private final ViewPagerFixed viewPager;
    private FrameLayout footerContainer;

    /**
     * Set once in show(). Before that, addPage only appends because there is no adapter yet to
     * rebuild.
     */
    private boolean adapterAttached;
    /**
     * Null means the themed dialog background is used. When set, it also colors the navigation bar
     * overlay on show.
     */
    private Integer backgroundColorOverride;

    /**
     * After the adapter is attached, the pager must rebuild its pages and tabs or the new page
     * would not appear. Returns this for chaining.
     */
    public NavBottomSheet addPage(View page) {
        pageViews.add(page);
        if (adapterAttached) {
            viewPager.rebuild(false);
            viewPager.fillTabs(false);
        }
        return this;
    }

    /**
     * Both swipe-dismiss and the swipe-to-back gesture below are allowed only on the first page,
     * so deeper pages cannot be swiped away as a whole stack.
     */
    @Override
    public boolean canDismissWithSwipe() {
        return viewPager.getCurrentPosition() == 0;
    }

    @Override
    public boolean canSwipeToBack(MotionEvent event) {
        return viewPager.getCurrentPosition() == 0;
    }

    /**
     * Hides the keyboard for every page view the pager currently holds, skipping empty slots. It
     * is called before each page change so a focused field on the leaving page does not keep the
     * keyboard open.
     */
    public void closeKeyboard() {
        View[] views = viewPager.getViewPages();
        for (int i = 0; i < views.length; ++i) {
            if (views[i] != null) {
                AndroidUtilities.hideKeyboard(views[i]);
            }
        }
    }

    public int getCurrentPosition() {
        return viewPager.getCurrentPosition();
    }

    public int getPageCount() {
        return pageViews.size();
    }

    public ViewPagerFixed getViewPager() {
        return viewPager;
    }

    /**
     * Steps one page back, for example from 2 to 1. On page 0 it returns false so the caller can
     * fall through to normal dismissal.
     */
    public boolean goBack() {
        if (viewPager.getCurrentPosition() <= 0) return false;
        closeKeyboard();
        viewPager.scrollToPosition(viewPager.getCurrentPosition() - 1);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first pops a page, and only on page 0 does the base sheet handle it.
        if (goBack()) return;
        super.onBackPressed();
    }

    /**
     * Rejects out-of-range indices and the current page with false; for example, openPage(3) with
     * three pages fails. Otherwise the result is whatever the pager's scroll reports.
     */
    public boolean openPage(int pageId) {
        if (0 <= pageId && pageId < pageViews.size() && pageId != viewPager.getCurrentPosition()) {
            closeKeyboard();
            return viewPager.scrollToPosition(pageId);
        }
        return false;
    }

    /**
     * Stores the override so dispatchDraw and show use it, applies it to the sheet and navigation
     * bar, then redraws the container at once.
     */
    public NavBottomSheet setBackgroundOverride(int backgroundColor) {
        this.backgroundColorOverride = backgroundColor;
        setBackgroundColor(backgroundColor);
        fixNavigationBar(backgroundColor);
        containerView.invalidate();
        return this;
    }

    /**
     * Keeps a single footer, so a second call replaces the earlier footer rather than stacking.
     * The pager's bottom padding drops to zero because the footer now fills that space, and
     * onMeasure subtracts the footer height from the pager.
     */
    public NavBottomSheet setFixedFooter(View view) {
        if (footerContainer == null) {
            footerContainer = new FrameLayout(getContext());
            footerContainer.setClipChildren(false);
            footerContainer.setClipToPadding(false);
            containerView.addView(footerContainer, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));
        } else {
            footerContainer.removeAllViews();
        }
        footerContainer.addView(view, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));
        viewPager.setPadding(backgroundPaddingLeft, 0, backgroundPaddingLeft, 0);
        containerView.requestLayout();
        return this;
    }

    @Override
    public void show() {
        // The adapter is created only once, even if show is called repeatedly.
        if (!adapterAttached) {
            adapterAttached = true;
            viewPager.setAdapter(new ViewPagerFixed.Adapter() {
                @Override
                public void bindView(View view, int position, int viewType) {
                    // Pages implementing NavPage refresh whenever the pager binds them, while
                    // plain views are left as they are.
                    if (view instanceof NavPage) {
                        ((NavPage) view).update();
                    }
                }

                @Override
                public View createView(int viewType) {
                    // Because the view type is the position, this hands back the prebuilt page
                    // itself, the same instance every time for that index.
                    return pageViews.get(viewType);
                }

                @Override
                public int getItemCount() {
                    return pageViews.size();
                }

                @Override
                public int getItemViewType(int position) {
                    return position;
                }
            });
        }
        // With an override set, the navigation bar overlay is colored to match after showing.
        super.show();
        if (backgroundColorOverride != null) {
            setOverlayNavBarColor(backgroundColorOverride);
        }
    }

    /**
     * A null list is allowed and yields no pages. The pager's tab-animation callback invalidates
     * the container so the blended background top is redrawn on every swipe frame. The initial
     * bottom padding reserves the navigation bar height and is removed if a footer is set.
     */
    public NavBottomSheet(Context context, Theme.ResourcesProvider resourcesProvider, List<View> pages) {
        super(context, true, resourcesProvider);

        if (pages != null) {
            pageViews.addAll(pages);
        }

        final FrameLayout containerView = new NavContainerView(context);
        this.containerView = containerView;

        viewPager = new ViewPagerFixed(context) {
            @Override
            public void onTabAnimationUpdate(boolean manual) {
                NavBottomSheet.this.containerView.invalidate();
            }
        };
        viewPager.setPadding(backgroundPaddingLeft, 0, backgroundPaddingLeft, AndroidUtilities.navigationBarHeight);
        containerView.addView(viewPager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.FILL));
    }

    /**
     * A null array is passed on as a null list, which the main constructor treats as no pages.
     */
    public NavBottomSheet(Context context, Theme.ResourcesProvider resourcesProvider, View... pages) {
        this(context, resourcesProvider, pages == null ? null : Arrays.asList(pages));
    }

    /**
     * Contract for pages that shape the sheet background. top() gives the y offset inside the page
     * where content begins, and update() refreshes the page on bind and on every container draw
     * while the page is visible.
     */
    public interface NavPage {
        float top();
        void update();
    }

    /**
     * Content is anchored to the bottom at wrap-content height, so the empty space above it is
     * what top() reports.
     */
    public static class Page extends FrameLayout implements NavPage {
        private final FrameLayout content;

        public Page(Context context) {
            super(context);
            setClipChildren(false);
            setClipToPadding(false);

            content = new FrameLayout(context);
            addView(content, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
        }

        public FrameLayout getContent() {
            return content;
        }

        @Override
        public float top() {
            // For example, height 1200 with content 800 gives 400, and content taller than the
            // page gives 0.
            return Math.max(0, getHeight() - content.getMeasuredHeight());
        }

        @Override
        public void update() {
            NavPageHandler.handlePage(this);
        }
    }

    /**
     * Paints the background behind the pager, clips children to it, and turns taps above it into
     * dismissal.
     */
    public class NavContainerView extends FrameLayout {

        /**
         * Animates toward 1 over 250 ms while the background top is within the status bar height;
         * it drives both the corner radius and the status bar inset.
         */
        private final AnimatedFloat isActionBar = new AnimatedFloat(this, 250, CubicBezierInterpolator.EASE_OUT_QUINT);
        private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Background top from the last dispatchDraw, read by dispatchTouchEvent to decide
         * dismissal.
         */
        private float top;

        public NavContainerView(Context context) {
            super(context);
            setWillNotDraw(false);
            backgroundPaint.setColor(getThemedColor(Theme.key_dialogBackground));
        }

        /**
         * Views that are not NavPage count as starting at the very top.
         */
        private float navTopFor(View child) {
            if (child instanceof NavPage) {
                return ((NavPage) child).top();
            }
            return 0;
        }

        private final Path clipPath = new Path();

        @Override
        public void dispatchDraw(Canvas canvas) {
            // The color is re-read every frame, so a later override or theme change shows without
            // recreating the paint.
            backgroundPaint.setColor(backgroundColorOverride != null ? backgroundColorOverride : getThemedColor(Theme.key_dialogBackground));
            View[] views = viewPager.getViewPages();
            top = 0;
            // blend page tops by how far each page is swiped into view
            for (int i = 0; i < views.length; ++i) {
                if (views[i] == null) continue;
                // Weight is clamped to 0..1: it is 1 for a page at rest and falls to 0 once the
                // page is shifted by its full width, and the width floor of 1 avoids division by
                // zero. For example, a 1000 px page shifted 250 px weighs 0.75, so mid-swipe the
                // top is a mix of both pages' tops.
                float t = Utilities.clamp(1f - Math.abs(views[i].getTranslationX() / (float) Math.max(1, views[i].getMeasuredWidth())), 1f, 0);
                top += t * navTopFor(views[i]);
                if (views[i].getVisibility() == View.VISIBLE && views[i] instanceof NavPage) {
                    ((NavPage) views[i]).update();
                }
            }

            // The top is then held at least at the status bar height and pulled up by it as the
            // animation runs. At 1, a top of 30 with status bar 60 becomes 60 - 60 = 0, reaching
            // the screen edge.
            float actionBar = isActionBar.set(top <= AndroidUtilities.statusBarHeight ? 1f : 0f);
            top = Math.max(AndroidUtilities.statusBarHeight, top);
            top -= AndroidUtilities.statusBarHeight * actionBar;

            // Extends 8dp past the bottom so the lower rounded corners stay off screen.
            AndroidUtilities.rectTmp.set(backgroundPaddingLeft, top, getWidth() - backgroundPaddingLeft, getHeight() + AndroidUtilities.dp(8));
            // Corner radius shrinks from 14dp to 0 with the same animation.
            final float r = AndroidUtilities.lerp(AndroidUtilities.dp(14), 0, actionBar);
            canvas.drawRoundRect(AndroidUtilities.rectTmp, r, r, backgroundPaint);

            // Puts the bulletin's bottom at the sheet's top edge in window terms, but never above
            // status bar plus 56dp plus its own height, so it is never pushed higher than that.
            if (topBulletinContainer != null) {
                final float top = containerView.getY() + NavContainerView.this.top + backgroundPaddingTop;
                final float dy = Math.max(top, AndroidUtilities.statusBarHeight + AndroidUtilities.dp(56) + topBulletinContainer.getHeight()) - top;
                topBulletinContainer.setTranslationY(-topBulletinContainer.getBottom() + top + dy);
            }

            // Children are clipped to the same rounded rect, so page content never draws outside
            // the background.
            canvas.save();
            clipPath.rewind();
            clipPath.addRoundRect(AndroidUtilities.rectTmp, r, r, Path.Direction.CW);
            canvas.clipPath(clipPath);
            super.dispatchDraw(canvas);
            canvas.restore();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // A press above the background top dismisses the sheet and is consumed, while touches
            // below pass to children.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (ev.getY() < top) {
                    dismiss();
                    return true;
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The footer is measured first at its natural height with an unspecified spec. The
            // pager then gets the remaining height, floored at 0, and the container always takes
            // the full given size.
            int footerHeight = 0;
            if (footerContainer != null) {
                footerContainer.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                );
                footerHeight = footerContainer.getMeasuredHeight();
            }
            viewPager.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - footerHeight), MeasureSpec.EXACTLY)
            );
            setMeasuredDimension(width, height);
        }
    }
}

/*
 * Base class for a tab indicator that highlights the selected child of an IndicatorLayout and
 * moves the highlight between children. applyConfig or applyBuilder supply style, colours and
 * pagers, and attachContainer must follow the config because it does no setup while config is
 * null. updateSelection is the entry point on a selection change: it records the indices,
 * recolours text, resets scales and calls animateTo. animateTo interpolates Bounds from the
 * previous child to the current one and writes each frame into indicatorRect before asking the
 * container to redraw. Subclasses draw from indicatorRect and paint in drawIndicator, and handle
 * the page callbacks.
 */
package pageindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import java.util.Objects;

import colortext.ColorTextView;
import indicatoradapter.IndicatorAdapter;
import indicatorlayout.IndicatorLayout;
import indicatorstyle.Bounds;
import indicatorstyle.BoundsEvaluator;
import indicatorstyle.FlowIndicatorStyle;
import indicatorstyle.FlowTabConfig;

public abstract class AnimatedIndicator extends PageChangeBinder {
    public ValueAnimator animator;
    /**
     * setIndicatorBounds writes only left and right; top and bottom are read by animateTo but set
     * elsewhere.
     */
    public RectF indicatorRect;
    public FlowIndicatorStyle config;
    public IndicatorLayout container;
    public Paint paint;
    public Context context;
    public int containerWidth;
    /**
     * The last child's right edge plus the container's right padding, computed in attachContainer.
     */
    public int contentEnd;
    /**
     * The configured indicator size divided by the child's measured size. For example,
     * indicatorWidth 40 on a 160 px child gives 0.25, which mode 0 in animateTo uses to size the
     * indicator.
     */
    public float scrollFraction;

    // 当前页面下标
    public int currentIndex;
    // 前一页面下标
    public int previousIndex;
    /**
     * -2 means "not set"; a colour is applied to items only when it differs from -2.
     */
    public int normalTextColor = -2;
    public int selectedTextColor = -2;
    /**
     * These flags record which kind of text view the items use: hasColorTextView enables
     * restoreTextColors, and end-of-animation recolouring runs only for plain TextViews.
     */
    public boolean hasColorTextView = false;
    public boolean hasTextView = false;

    /**
     * Set by setSmoothScroll.
     */
    public boolean smoothScroll = true;

    public AnimatedIndicator() {
        paint = new Paint();
        paint.setAntiAlias(true);
        indicatorRect = new RectF();
    }

    /**
     * 缩放动画：前一项还原，当前项放大
     */
    public void animateScale() {
        // Requires config to be non-null whenever a container is attached.
        if (container == null || !config.scaleEnabled || config.scaleFactor <= 1f) {
            return;
        }
        View previousView = container.getChildAt(previousIndex);
        View currentView = container.getChildAt(currentIndex);
        if (previousView == null || currentView == null) {
            return;
        }
        // Both view animations run at the same time, linearly, for the same configured duration.
        previousView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(config.scaleDuration).setInterpolator(new LinearInterpolator()).start();
        currentView.animate().scaleX(config.scaleFactor).scaleY(config.scaleFactor).setDuration(config.scaleDuration).setInterpolator(new LinearInterpolator()).start();
    }

    public void updateSelection(int previousIndex, int currentIndex) {
        // 1. 更新核心状态
        this.currentIndex = currentIndex;
        this.previousIndex = previousIndex;

        // 2. 文本颜色
        if (viewPager != null) {
            // Only with a ViewPager bound; otherwise the animator's end listener recolours plain
            // TextViews, so the two paths do not overlap.
            applyTextColors(currentIndex);
        }

        // 还原 ColorTextView 的颜色
        restoreTextColors();

        // 3. 重置所有Scale
        resetScales();

        // 4. 更新指示器
        if (container != null) {
            View targetView = container.getChildAt(currentIndex);
            if (targetView != null) {
                // The fraction is computed for the target before animateTo, which sizes the
                // indicator from it.
                scrollFraction = (config.indicatorWidth * 1.0f) / targetView.getMeasuredWidth();
                // The last argument is the duration, so 0 moves the indicator to the target
                // without a visible transition.
                animateTo(this.previousIndex, this.currentIndex, 0);
                TextView tv = container.getTextView(currentIndex);
                // ColorTextView.setTextColor sets its textColorSet flag, so the item drawn in the
                // change colour stops split-colour drawing.
                if (tv instanceof ColorTextView) {
                    hasColorTextView = true;
                    ((ColorTextView) tv).setTextColor(((ColorTextView) tv).getChangeColor());
                }
                if (Objects.nonNull(tv)) {
                    hasTextView = true;
                    // This runs for ColorTextViews as well, so a configured selected colour
                    // overrides the change colour set just above.
                    if (selectedTextColor != -2) {
                        tv.setTextColor(selectedTextColor);
                    }
                }
                // 5. 应用Scale
                if (config.scaleEnabled && config.scaleFactor > 1f) {
                    targetView.setScaleX(config.scaleFactor);
                    targetView.setScaleY(config.scaleFactor);
                }
            }
            // postInvalidate can be called from outside the UI thread.
            container.postInvalidate();
        }
    }

    /**
     * 还原所有 ColorTextView 的默认颜色，当前项设为变化颜色
     */
    public void restoreTextColors() {
        // Skipped when no ColorTextView has been seen, no container is attached, or the indices
        // are equal.
        if (!hasColorTextView || null == container || Math.abs(currentIndex - previousIndex) <= 0) {
            return;
        }
        int childCount = container.getChildCount();
        // Every item is reset first, including the current one, so the current item must be
        // recoloured after the loop.
        for (int i = 0; i < childCount; i++) {
            TextView tv = container.getTextView(i);
            if (tv instanceof ColorTextView) {
                tv.setTextColor(((ColorTextView) tv).getDefaultColor());
            }
        }

        TextView tv = container.getTextView(currentIndex);
        if (tv instanceof ColorTextView) {
            ((ColorTextView) tv).setTextColor(((ColorTextView) tv).getChangeColor());
        }
    }

    /**
     * 设置文本颜色
     *
     * @param selectedIndex 当前选择位置
     */
    public void applyTextColors(int selectedIndex) {
        // Items without a text view are skipped, and an unset colour (-2) leaves those items
        // unchanged.
        if (container == null) return;

        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView itemView = container.getTextView(i);
            if (itemView == null) continue;
            if (i == selectedIndex) {
                if (selectedTextColor != -2) {
                    itemView.setTextColor(selectedTextColor);
                }
            } else {
                if (normalTextColor != -2) {
                    itemView.setTextColor(normalTextColor);
                }
            }
        }
    }

    // 重置所有项的Scale值
    public final void resetScales() {
        // Every child goes back to 1.0 so that only the newly selected target is enlarged
        // afterwards.
        if (container == null || !config.scaleEnabled || config.scaleFactor <= 1f) {
            return;
        }

        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = container.getChildAt(i);
            itemView.setScaleY(1.0f);
            itemView.setScaleX(1.0f);
        }
    }

    public void attachContainer(IndicatorLayout container) {
        this.container = container;
        // An empty container or a missing config stores the container but leaves the context,
        // width and flags as they were.
        if (this.container.getChildCount() <= 0 || config == null) return;
        this.context = this.container.getContext();
        this.containerWidth = this.container.getViewWidth();
        int childCount = this.container.getChildCount();
        if (childCount > 0) {
            View lastChild = this.container.getChildAt(childCount - 1);
            // For example, a last child's right edge of 600 and right padding of 16 give 616.
            this.contentEnd = lastChild.getRight() + this.container.getPaddingRight();
        }
        final View firstChild = this.container.getChildAt(0);
        if (firstChild != null) {
            if (isVertical()) {
                scrollFraction = (config.indicatorHeight * 1.0f) / firstChild.getMeasuredHeight();
            } else {
                scrollFraction = (config.indicatorWidth * 1.0f) / firstChild.getMeasuredWidth();
            }
            TextView tv = container.getTextView(0);
            if (tv != null) {
                if (tv instanceof ColorTextView) {
                    hasColorTextView = true;
                    ((ColorTextView) tv).setTextColor(((ColorTextView) tv).getChangeColor());
                } else {
                    // Only plain TextViews set hasTextView here, whereas updateSelection sets it
                    // for ColorTextViews too.
                    hasTextView = true;
                }
            }
            if (config.scaleEnabled && config.scaleFactor > 1f) {
                firstChild.setScaleX(config.scaleFactor);
                firstChild.setScaleY(config.scaleFactor);
            }
            // The first child is marked selected, which matches the default currentIndex of 0.
            this.container.getAdapter().setItemSelected(firstChild, true);
        }
    }


    public final Bounds createBounds(View view) {
        final Bounds bounds = new Bounds();
        // Each edge is inset by its offset: a view spanning 100 to 300 with offsets of 10 gives
        // 110 to 290.
        bounds.left = view.getLeft() + config.offsetLeft;
        bounds.top = view.getTop() + config.offsetTop;
        bounds.right = view.getRight() - config.offsetRight;
        bounds.bottom = view.getBottom() - config.offsetBottom;
        return bounds;
    }

    public void animateTo(int previousIndex, int currentIndex, final int start) {
        // Cancelling first keeps only one animator writing to indicatorRect at a time.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (null == container) return;
        final View currentTarget = container.getChildAt(currentIndex);
        final View previousTarget = container.getChildAt(previousIndex);
        // A missing child at either index returns with no animator, so the indicator keeps its
        // current rect.
        if (currentTarget == null || previousTarget == null) {
            if (animator != null) {
                animator.end();
                animator = null;
            }
            return;
        }
        final Bounds beginBounds = createBounds(previousTarget);
        final Bounds endBounds = createBounds(currentTarget);
        if (isVertical()) {
            if (config.indicatorHeight != -1) {
                beginBounds.top = indicatorRect.top;
                beginBounds.bottom = indicatorRect.bottom;
                // Centres a fixed-height indicator using integer division: child height 100,
                // indicatorHeight 20 and top 200 give 240 to 260.
                endBounds.top = (currentTarget.getMeasuredHeight() - config.indicatorHeight) / 2 + currentTarget.getTop();
                endBounds.bottom = config.indicatorHeight + endBounds.top;
            }
        } else {
            final int curTargetWidth = currentTarget.getMeasuredWidth();
            if (config.indicatorWidth != -1) {
                // The animation starts from the current rect rather than the previous child, so an
                // interrupted move continues from where the indicator is drawn.
                beginBounds.left = indicatorRect.left;
                beginBounds.right = indicatorRect.right;
                if (config.mode == 0) {
                    // With child width 160, fraction 0.25 and left 320: left = 0.75*160/2 + 320 =
                    // 380, and right = 40 + 380 = 420.
                    endBounds.left = ((1f - scrollFraction) * curTargetWidth) / 2f + currentTarget.getLeft();
                    endBounds.right = curTargetWidth * scrollFraction + endBounds.left;
                } else {
                    // Fixed width, centred with integer division: (160 - 40) / 2 + 320 = 380, and
                    // right is 420.
                    endBounds.left = (curTargetWidth - config.indicatorWidth) / 2 + currentTarget.getLeft();
                    endBounds.right = config.indicatorWidth + endBounds.left;
                }
            } else if (config.fitText && config.mode == 0 && (viewPager != null || viewPager2 != null)) {
                TextView tv = container.getTextView(currentIndex);
                if (tv != null) {
                    TextPaint textPaint = tv.getPaint();
                    String text = tv.getText().toString();
                    int textWidth = (int) textPaint.measureText(text);
                    // The indicator matches the measured text width: text 80 in a 160 px child at
                    // 320 gives left 360 and right 440.
                    endBounds.left = (1f - textWidth * 1.0f / curTargetWidth) * curTargetWidth / 2f + currentTarget.getLeft();
                    endBounds.right = textWidth + endBounds.left;
                }
            }
        }
        // BoundsEvaluator produces the intermediate Bounds objects, and a linear interpolator
        // keeps the speed even.
        animator = ValueAnimator.ofObject(new BoundsEvaluator(), beginBounds, endBounds);
        animator.setDuration(start);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Bounds b = (Bounds) animation.getAnimatedValue();
                // Only the horizontal edges reach indicatorRect, through setIndicatorBounds.
                setIndicatorBounds(b);
                container.postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (null == container) return;
                // With a ViewPager bound, updateSelection already recoloured the items through
                // applyTextColors.
                if (null != viewPager) return;
                IndicatorAdapter adapter = container.getAdapter();
                if (adapter != null) {
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        View child = container.getChildAt(i);
                        // Stops at the first missing child, which leaves later items untouched.
                        if (child == null) return;
                        if (i == AnimatedIndicator.this.currentIndex) {
                            // 普通 TextView（非 ColorTextView）时手动设置颜色
                            if (hasTextView && !hasColorTextView && getSelectedTextColor(AnimatedIndicator.this) != -2) {
                                container.getTextView(i).setTextColor(getSelectedTextColor(AnimatedIndicator.this));
                            }
                            adapter.setItemSelected(child, true);
                        } else {
                            // 普通 TextView（非 ColorTextView）时手动设置颜色
                            if (hasTextView && !hasColorTextView && getNormalTextColor(AnimatedIndicator.this) != -2) {
                                container.getTextView(i).setTextColor(getNormalTextColor(AnimatedIndicator.this));
                            }
                            adapter.setItemSelected(child, false);
                        }
                    }
                }
            }
        });
        animator.start();
    }

    public abstract void drawIndicator(Canvas canvas);

    public void applyConfig(FlowIndicatorStyle config) {
        this.config = config;
        // Fields left at -2 keep the paint colour and text colours that were there before.
        if (config.indicatorColor != -2) {
            paint.setColor(config.indicatorColor);
        }
        if (config.selectedTextColor != -2) {
            selectedTextColor = config.selectedTextColor;
        }
        if (config.normalTextColor != -2) {
            normalTextColor = config.normalTextColor;
        }
    }

    public boolean isVertical() {
        return config.orientation == 1;
    }

    public int getPreviousIndex() {
        return this.previousIndex;
    }

    public boolean isAlignStart() {
        // True only when the alignment is 1; isAlignEnd checks for 2 in the same way.
        return config.alignment != -1 && config.alignment == 1;
    }

    public boolean isAlignEnd() {
        return config.alignment != -1 && config.alignment == 2;
    }

    public void applyBuilder(FlowTabConfig builder) {
        if (builder != null) {
            // Both colours are overwritten unconditionally, so a builder value of -2 turns off
            // that recolouring.
            this.selectedTextColor = builder.getSelectedTextColor();
            this.normalTextColor = builder.getNormalTextColor();
            if (builder.getViewPager() != null) {
                this.bindViewPager(builder.getViewPager());
            }
            if (builder.getViewPager2() != null) {
                this.bindViewPager2(builder.getViewPager2());
            }
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSmoothScroll(int previousIndex, int currentIndex) {
        // For example, a jump from page 2 to page 6 differs by 4, which gives false.
        this.smoothScroll = Math.abs(currentIndex - previousIndex) <= 3;
    }

    public void setIndicatorBounds(Bounds bounds) {
        this.indicatorRect.left = bounds.left;
        this.indicatorRect.right = bounds.right;
    }

    /**
     * Static accessors read by the anonymous end listener in animateTo.
     */
    public static int getSelectedTextColor(AnimatedIndicator indicator) {
        return indicator.selectedTextColor;
    }

    public static int getNormalTextColor(AnimatedIndicator indicator) {
        return indicator.normalTextColor;
    }
}

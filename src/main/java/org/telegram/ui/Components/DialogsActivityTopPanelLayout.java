/*
 * The floating panel at the top of a list: its children (player bar, location bar, notices) are
 * stacked top to bottom, higher priority first, on one glass background. Each child is shown or
 * hidden through setViewVisible, which grows or shrinks its slot (animated or at once); the panel's
 * animated height follows, and the listener set with setOnAnimatedHeightChangedListener runs on each
 * change (posted, after the pass that measured the panel) so the list below can move its top padding.
 * With no child shown the panel takes no height.
 */
package org.telegram.ui.Components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLog;
import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DialogsActivityTopPanelLayout extends FrameLayout {

    private static final long DURATION = 220;

    private static class Slot {
        int priority;
        String debugName;
        boolean visible = true;
        float progress = 1f;
        ValueAnimator animator;
    }

    private final HashMap<View, Slot> slots = new HashMap<>();
    private final ArrayList<View> ordered = new ArrayList<>();
    private BlurredBackgroundDrawable blurredBackground;
    private Runnable onAnimatedHeightChanged;
    private float lastAnimatedHeight = -1;

    public DialogsActivityTopPanelLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        setClipChildren(false);
    }

    private Slot slot(View view) {
        Slot slot = slots.get(view);
        if (slot == null) {
            slot = new Slot();
            slots.put(view, slot);
        }
        return slot;
    }

    public void setBlurredBackground(BlurredBackgroundDrawable drawable) {
        blurredBackground = drawable;
        invalidate();
    }

    public void setDefaultRadiusDp(int radiusDp) {
        if (blurredBackground != null) {
            blurredBackground.setRadius(AndroidUtilities.dp(radiusDp));
        }
        invalidate();
    }

    public void setOnAnimatedHeightChangedListener(Runnable listener) {
        onAnimatedHeightChanged = listener;
    }

    /** Higher priority children stand higher in the panel. */
    public void setPriority(View view, int priority) {
        slot(view).priority = priority;
        requestLayout();
    }

    public void setDebugName(View view, String name) {
        slot(view).debugName = name;
    }

    public void setViewVisible(View view, boolean visible) {
        setViewVisible(view, visible, isAttachedToWindow() && isLaidOut());
    }

    public void setViewVisible(View view, boolean visible, boolean animated) {
        Slot slot = slot(view);
        if (slot.visible == visible && (slot.animator != null || slot.progress == (visible ? 1f : 0f))) {
            return;
        }
        slot.visible = visible;
        if (BuildVars.LOGS_ENABLED && slot.debugName != null) {
            FileLog.d("top panel: " + slot.debugName + (visible ? " shown" : " hidden"));
        }
        if (slot.animator != null) {
            ValueAnimator old = slot.animator;
            slot.animator = null;
            old.cancel();
        }
        float target = visible ? 1f : 0f;
        if (!animated) {
            slot.progress = target;
            applySlot(view, slot);
            requestLayout();
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(slot.progress, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            slot.progress = (float) a.getAnimatedValue();
            applySlot(view, slot);
            requestLayout();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                if (slot.animator == a) {
                    slot.animator = null;
                    slot.progress = target;
                    applySlot(view, slot);
                    requestLayout();
                }
            }
        });
        slot.animator = animator;
        applySlot(view, slot);
        animator.start();
    }

    private void applySlot(View view, Slot slot) {
        view.setAlpha(slot.progress);
        view.setVisibility(slot.progress > 0f || slot.visible ? VISIBLE : GONE);
    }

    /** Re-reads the background's colours from the theme. */
    public void updateColors() {
        if (blurredBackground != null) {
            blurredBackground.updateColors();
        }
        invalidate();
    }

    private float contentHeight() {
        float height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            height += child.getMeasuredHeight() * progressOf(child);
        }
        return height;
    }

    private float progressOf(View child) {
        Slot slot = slots.get(child);
        return slot == null ? 1f : slot.progress;
    }

    /** The largest show progress of the children: 0 when none is shown, 1 when one is fully shown. */
    private float shownFraction() {
        float fraction = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            fraction = Math.max(fraction, progressOf(child));
        }
        return fraction;
    }

    /**
     * The height the panel takes at this moment of its animations, with its own padding and extra
     * added below it; 0 while no child is shown.
     */
    public float getAnimatedHeightWithPadding(float extra) {
        return contentHeight() + (getPaddingTop() + getPaddingBottom() + extra) * shownFraction();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        float height = getAnimatedHeightWithPadding(0);
        setMeasuredDimension(width, (int) Math.ceil(height));
        if (height != lastAnimatedHeight) {
            lastAnimatedHeight = height;
            if (onAnimatedHeightChanged != null) {
                AndroidUtilities.runOnUIThread(onAnimatedHeightChanged);
            }
        }
    }

    private void sortChildren() {
        ordered.clear();
        for (int i = 0; i < getChildCount(); i++) {
            ordered.add(getChildAt(i));
        }
        Collections.sort(ordered, (a, b) -> {
            Slot sa = slots.get(a), sb = slots.get(b);
            return Integer.compare(sb == null ? 0 : sb.priority, sa == null ? 0 : sa.priority);
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        sortChildren();
        float y = getPaddingTop() * shownFraction();
        for (View child : ordered) {
            if (child.getVisibility() == GONE) continue;
            int childTop = (int) y;
            child.layout(getPaddingLeft(), childTop, getPaddingLeft() + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            y += child.getMeasuredHeight() * progressOf(child);
        }
    }

    @Override
    protected void dispatchDraw(@NonNull Canvas canvas) {
        if (blurredBackground != null && getMeasuredHeight() > 0) {
            blurredBackground.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            blurredBackground.setAlpha((int) (255 * shownFraction()));
            blurredBackground.draw(canvas);
        }
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private final Metadata metadata = new Metadata();

    /** The panel at this moment of its animations: getPanelHeight() its height, getShownFraction() how far it is shown (0..1). */
    public Metadata getMetadata() {
        return metadata;
    }

    public final class Metadata {
        public float getPanelHeight() {
            return getAnimatedHeightWithPadding(0);
        }

        public float getShownFraction() {
            return shownFraction();
        }
    }
}

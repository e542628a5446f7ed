/*
 * Holds one target view for SystemHost and places it by one of two rules, using the source rect
 * outside PiP or the full container inside it. onMeasure decides which rule applies and records
 * the full-window size; onLayout and onDraw only read that decision. setTarget swaps the child and
 * asks for a new pass.
 */
package org.telegram.utils.pip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.telegram.messenger.AndroidUtilities;

/**
 * Контейнер для содержимого, показываемого в системном PIP.
 *
 * <p>До входа в PIP содержимое размещается в прямоугольнике источника,
 * а в режиме PIP растягивается на весь контейнер на чёрном фоне.</p>
 */
@SuppressLint("ViewConstructor")
final class SystemPipLayout extends ViewGroup {

    private final Rect sourceRect = new Rect();

    private final Activity activity;

    @Nullable
    private View target;

    /**
     * Last size measured outside PiP, the baseline for spotting the smaller PiP window.
     */
    private int originalWidth;
    private int originalHeight;
    /**
     * Set in onMeasure and read by onDraw and onLayout, so both follow the same rule.
     */
    private boolean isViewInPip;

    public SystemPipLayout(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        if (target == null || !isViewInPip) return;
        canvas.drawColor(Color.BLACK);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        final boolean inPip = AndroidUtilities.isInPictureInPictureMode(activity);
        if (!inPip) {
            originalWidth = size;
            originalHeight = height;
        }
        // PiP counts only once the container is really smaller: a pass at full size after the mode
        // change keeps the source rect, while 1080x2340 shrinking to 480x270 switches to full
        // cover.
        isViewInPip = inPip && (size < originalWidth || height < originalHeight);

        setMeasuredDimension(size, height);

        if (target != null) {
            // An empty source rect also means full cover, matching onLayout.
            final boolean cover = isViewInPip || sourceRect.isEmpty();
            target.measure(
                    View.MeasureSpec.makeMeasureSpec(cover ? size : sourceRect.width(), MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cover ? height : sourceRect.height(), MeasureSpec.EXACTLY)
            );
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (target == null) return;
        if (isViewInPip || sourceRect.isEmpty()) {
            target.layout(0, 0, r - l, b - t);
        } else {
            target.layout(sourceRect.left, sourceRect.top, sourceRect.right, sourceRect.bottom);
        }
    }

    /**
     * Указывает, какой {@link View} сейчас показан в системном PIP и где он находится до входа в PIP.
     *
     * @param view       новое содержимое системного PIP; {@code null} убирает текущее
     * @param sourceRect положение содержимого внутри контейнера;
     *                   может быть {@code null} если неизвестно
     */
    public void setTarget(@Nullable View view, @Nullable Rect sourceRect) {
        // Re-setting the same view keeps it attached; a different one replaces it.
        if (this.target != null && this.target != view) {
            removeView(this.target);
        }

        this.target = view;
        if (sourceRect != null) {
            this.sourceRect.set(sourceRect);
        } else {
            this.sourceRect.setEmpty();
        }

        // A view still attached elsewhere, such as a floating window, is detached before being
        // added here.
        if (view != null && view.getParent() != this) {
            AndroidUtilities.removeFromParent(view);
            addView(view);
        }

        requestLayout();
        invalidate();
    }
}

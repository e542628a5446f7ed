/*
 * Draws a content view scaled and clipped between a thumbnail rectangle and a full-view frame, and
 * animates between the two. computeTransforms builds the thumbnail and full ViewTransforms once
 * the layout has a size. dispatchDraw paints contentView through currentTransform and starts
 * runAnimation when needsAnimation is set. The animator rewrites currentTransform on every frame
 * and invalidates. The state field picks the direction: STATE_IN runs thumbnail to full, STATE_OUT
 * runs full to thumbnail, and STATE_NORMAL draws the children as usual.
 */
package com.jude.swipbackhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import app.res.ids.LayoutIds;

public abstract class ZoomLayout extends FrameLayout {
    public Rect thumbRect;
    public View contentView;
    public Matrix matrix = new Matrix();

    /**
     * currentTransform is the frame being drawn and is changed in place by the animator.
     * thumbTransform and fullTransform are the fixed end points, computed once and then reused.
     */
    public ViewTransform currentTransform;
    public ViewTransform thumbTransform;
    public ViewTransform fullTransform;
    public ViewTransform lastTransform;

    public ValueAnimator animator;

    public float widthAndHeightRatio;//宽/高 的比例
    public int screenWidthPx;
    public int screenHeightPx;
    public TransformState state;
    /**
     * isAnimating blocks a second zoomOut while an animation runs. needsAnimation makes the next
     * dispatchDraw start the animator.
     */
    public boolean isAnimating;
    public boolean needsAnimation;
    public boolean clickDisabled;
    public int statusBarHeight;

    protected ZoomLayout(Context context) {
        super(context);
    }

    public void setOnTransformListener(OnTransformListener listener){
    }

    public void setWidthAndHeightRatio(float widthAndHeightRatio) {
        this.widthAndHeightRatio = widthAndHeightRatio;
    }

    public void setThumbRect(Rect thumbRect) {
        this.thumbRect = thumbRect;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        // A tap on the content starts zoomOut unless clickDisabled is set.
        this.contentView.setOnClickListener(v -> {
            if (clickDisabled)
                return;
            zoomOut();
        });
    }

    public void zoomOut() {
        if (isAnimating)
            return;
        isAnimating = true;
        // A scale left on the layout from earlier is reset, so the canvas transform is the only
        // scaling seen during the animation.
        if (getScaleX() != 1) {
            setScaleX(1);
            setScaleY(1);
        }
        // Nothing animates here. The invalidate makes dispatchDraw run, and dispatchDraw sees
        // needsAnimation and calls runAnimation.
        needsAnimation = true;
        state = TransformState.STATE_OUT;
        invalidate();
    }

    public static int getMinScreenSize(Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The smaller display side is used as the screen width whatever the rotation. For example,
        // 1080x2340 gives 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getAdjustedScreenLength(Context context, int offset) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // The larger side less the offset, for example 2340 - 80 = 2260 when the offset is the
        // status bar height.
        return Math.max(metrics.widthPixels, metrics.heightPixels) - offset;
    }

    public final void computeTransforms() {//计算大小位置转换
        // Runs only while any transform is missing, so later layout changes do not recompute the
        // end points.
        if (thumbTransform == null || fullTransform == null || currentTransform == null) {
            // Before layout the size is zero and nothing is built. dispatchDraw then falls back to
            // normal drawing.
            if (getWidth() == 0 || getHeight() == 0)
                return;
            screenWidthPx = getMinScreenSize(getContext());
            screenHeightPx = getAdjustedScreenLength(getContext(), statusBarHeight);

            thumbTransform = new ViewTransform();
            thumbTransform.alpha = 0;
            // A missing thumbRect becomes an empty Rect, which runAnimation later treats as "no
            // animation".
            if (thumbRect == null)
                thumbRect = new Rect();
            thumbTransform.left = thumbRect.left;
            thumbTransform.top = thumbRect.top;
            thumbTransform.width = thumbRect.width();
            thumbTransform.height = thumbRect.height();

            //初始状态
            float transformWidth;
            float transformHeight;
            // The content's width/height ratio is fitted into the thumbnail. For a 300x200 thumb
            // and a ratio of 1.5, 1.5 >= 1.5, so the width is 300 and the height is 300 / 1.5 =
            // 200. A ratio at or below 0.4 keeps the thumb height instead.
            if ((float) thumbRect.width() / thumbRect.height() >= widthAndHeightRatio) {
                transformWidth = thumbRect.width();
                if (widthAndHeightRatio > 0.4f) {
                    transformHeight = thumbRect.width() / widthAndHeightRatio;
                } else {
                    transformHeight = thumbRect.height();
                }
            } else {
                transformWidth = thumbRect.height() * widthAndHeightRatio;
                transformHeight = thumbRect.height();
            }
            float scaleX = transformWidth / screenWidthPx;
            float scaleY = transformHeight / screenHeightPx;
            //计算放大比例
            thumbTransform.scale = Math.max(scaleX, scaleY);

            //全屏状态

            scaleX = (float) getWidth() / screenWidthPx;
            scaleY = (float) getHeight() / screenHeightPx;

            //先按照自己宽高计算放大比例
            fullTransform = new ViewTransform();
            // The smaller factor fits the whole screen-sized image inside the view. A 1000x1800
            // view gives min(1.0, 0.9) = 0.9, which is 900x1800 and a left of (1000 - 900) / 2 =
            // 50.
            fullTransform.scale = Math.min(scaleX, scaleY);
            fullTransform.alpha = 255;

            //计算坐标
            int transformedWidth = (int) (screenWidthPx * fullTransform.scale);
            int transformedHeight = (int) (screenHeightPx * fullTransform.scale);
            fullTransform.left = (getWidth() - transformedWidth) / 2f;
            // shouldIgnoreStatusBar returns true, so top is always 0 here.
            fullTransform.top = shouldIgnoreStatusBar(this) ? 0 : (getHeight() - transformedHeight) / 2f;
            fullTransform.width = transformedWidth;
            fullTransform.height = transformedHeight;

            // The starting frame is a copy of the end point, so the animator's in-place writes
            // never change thumbTransform or fullTransform. In STATE_NORMAL currentTransform stays
            // null.
            if (state == TransformState.STATE_IN) {
                currentTransform = thumbTransform.clone();
            } else if (state == TransformState.STATE_OUT) {
                currentTransform = fullTransform.clone();
            }
            lastTransform = fullTransform;
        }
    }

    public final boolean shouldIgnoreStatusBar(View view) {
        final int uiOptions = view.getSystemUiVisibility();
        return true;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (state == TransformState.STATE_OUT || state == TransformState.STATE_IN) {
            if (thumbTransform == null || fullTransform == null || currentTransform == null) {
                computeTransforms();
            }
            if (currentTransform == null) {
                super.dispatchDraw(canvas);
                return;
            }

            // The background alpha follows the frame, from 0 at the thumbnail to 255 at full size.
            setBackgroundAlpha(currentTransform.alpha);
            int save = canvas.save();
            matrix.setScale(currentTransform.scale, currentTransform.scale);
            //将缩放后的内容居中到当前区域
            float widthTranslate = -(screenWidthPx * currentTransform.scale - currentTransform.width) / 2f;
            float heightTranslate = -(screenHeightPx * currentTransform.scale - currentTransform.height) / 2f;
            matrix.postTranslate(widthTranslate, heightTranslate);
            canvas.translate(currentTransform.left, currentTransform.top);
            canvas.clipRect(0, 0, currentTransform.width, currentTransform.height);//裁剪到当前宽高
            canvas.concat(matrix);
            if (contentView != null) {
                contentView.draw(canvas);
            }
            // Restoring to the saved count undoes the translate, the clip and the concat before
            // the next draw.
            canvas.restoreToCount(save);
            if (needsAnimation) {
                Log.d("VideoDrag", "dispatchDraw: " + state + "    开始动画");
                Log.d("VideoDrag", "dispatchDraw: " + state + "    开始动画");
                // Called after drawing the first frame, so the starting position is already on
                // screen when the animator takes over.
                runAnimation();
            }
        } else {
            try {
                super.dispatchDraw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void runAnimation() {
        // Cleared first, so the invalidate calls made during the animation do not start it again.
        needsAnimation = false;
        if (currentTransform == null) {
            isAnimating = false;
            return;
        }
        // An all-zero thumbnail gives no target to animate toward. STATE_IN jumps straight to
        // normal, and STATE_OUT just releases the isAnimating lock.
        if (thumbRect != null && thumbRect.left == 0 && thumbRect.top == 0 && thumbRect.right == 0 && thumbRect.bottom == 0) {
            if (state == TransformState.STATE_IN)
                state = TransformState.STATE_NORMAL;
            isAnimating = false;
            return;
        }
        animator = new ValueAnimator();
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Both branches animate the same six values over 250 ms and differ only in which end point
        // is the start and which is the target.
        if (state == TransformState.STATE_IN) {
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofInt("animAlpha", thumbTransform.alpha, fullTransform.alpha);
            PropertyValuesHolder pvhScale = PropertyValuesHolder.ofFloat("animScale", thumbTransform.scale, fullTransform.scale);
            PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofFloat("animLeft", thumbTransform.left, fullTransform.left);
            PropertyValuesHolder pvhTop = PropertyValuesHolder.ofFloat("animTop", thumbTransform.top, fullTransform.top);
            PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat("animWidth", thumbTransform.width, fullTransform.width);
            PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat("animHeight", thumbTransform.height, fullTransform.height);
            animator.setDuration(250);
            animator.setValues(pvhScale, pvhAlpha, pvhLeft, pvhTop, pvhWidth, pvhHeight);
        } else if (state == TransformState.STATE_OUT) {
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofInt("animAlpha", fullTransform.alpha, thumbTransform.alpha);
            PropertyValuesHolder pvhScale = PropertyValuesHolder.ofFloat("animScale", fullTransform.scale, thumbTransform.scale);
            PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofFloat("animLeft", fullTransform.left, thumbTransform.left);
            PropertyValuesHolder pvhTop = PropertyValuesHolder.ofFloat("animTop", fullTransform.top, thumbTransform.top);
            PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat("animWidth", fullTransform.width, thumbTransform.width);
            PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat("animHeight", fullTransform.height, thumbTransform.height);
            animator.setDuration(250);
            animator.setValues(pvhScale, pvhAlpha, pvhLeft, pvhTop, pvhWidth, pvhHeight);
        }
        // Every frame copies the interpolated values into currentTransform and redraws. Alpha is
        // animated with ofInt, so it is read back as an int.
        animator.addUpdateListener(animation -> {
            currentTransform.alpha = (int) animation.getAnimatedValue("animAlpha");
            currentTransform.scale = (Float) animation.getAnimatedValue("animScale");
            currentTransform.left = (Float) animation.getAnimatedValue("animLeft");
            currentTransform.top = (Float) animation.getAnimatedValue("animTop");
            currentTransform.width = (Float) animation.getAnimatedValue("animWidth");
            currentTransform.height = (Float) animation.getAnimatedValue("animHeight");
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // If a tag is stored under firstViewId, it is cleared when the animation starts,
                // together with the long-click listener.
                if (ZoomLayout.this.getTag(LayoutIds.firstViewId)!=null){
                    ZoomLayout.this.setTag(LayoutIds.firstViewId,null);
                    ZoomLayout.this.setOnLongClickListener(null);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("VideoDrag", "dispatchDraw: " + state + "    动画结束");
                // Zooming in finishes in STATE_NORMAL with an opaque background, so later draws go
                // straight to the children. Zooming out stays in STATE_OUT with a clear
                // background.
                if (state == TransformState.STATE_IN) {
                    state = TransformState.STATE_NORMAL;
                    setBackgroundAlpha(255);
                } else if (state == TransformState.STATE_OUT) {
                    setBackgroundAlpha(0);
                }
                isAnimating = false;
            }
        });
        animator.start();
    }

    public interface OnTransformListener {
    }

    public enum TransformState {
        STATE_NORMAL, STATE_IN, STATE_OUT
    }


    public static class ViewTransform implements Cloneable {
        public float left;
        public float top;
        public float width;
        public float height;
        public int alpha;
        public float scale;

        @Override
        public ViewTransform clone() {
            try {
                // Cloneable makes Object.clone a shallow copy of the six primitive fields. The
                // field-by-field copy below runs only if that call throws.
                return (ViewTransform) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            ViewTransform clone = new ViewTransform();
            clone.left = left;
            clone.top = top;
            clone.width = width;
            clone.height = height;
            clone.alpha = alpha;
            clone.scale = scale;
            return clone;
        }
    }

    @Keep
    public void setBackgroundAlpha(int alpha) {
        // The value is clamped to 0..255 and moved into the alpha byte with RGB left at zero,
        // giving translucent black. For example, 128 gives 0x80000000, and 300 is clamped to 255,
        // giving 0xFF000000.
        setBackgroundColor(Math.min(255, Math.max(0, alpha)) << 24);
    }
}

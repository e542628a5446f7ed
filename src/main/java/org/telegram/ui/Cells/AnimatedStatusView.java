package org.telegram.ui.Cells;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.Components.Reactions.ReactionsLayoutInBubble;

/**
 * The burst played over an emoji status when the user picks a new one: a ring in the status
 * colour that grows from the status' size to the effect size and fades out. The view is effect
 * size square; translate moves it over the status.
 */
public class AnimatedStatusView extends android.view.View {

    private final int statusSize;
    private final int effectSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress = 1f;
    private ValueAnimator animator;
    private ReactionsLayoutInBubble.VisibleReaction lastReaction;

    public AnimatedStatusView(Context context, int statusSizeDp, int effectSizeDp) {
        super(context);
        statusSize = AndroidUtilities.dp(statusSizeDp);
        effectSize = AndroidUtilities.dp(effectSizeDp);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(effectSize, effectSize);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Centres the view on (x, y) given as the status' top-left corner in the parent. */
    public void translate(float x, float y) {
        setTranslationX(x - (effectSize - statusSize) / 2f);
        setTranslationY(y - (effectSize - statusSize) / 2f);
    }

    /** The status just picked, whose change the last animation showed. */
    public ReactionsLayoutInBubble.VisibleReaction getLastReaction() {
        return lastReaction;
    }

    public void animateChange(ReactionsLayoutInBubble.VisibleReaction reaction) {
        lastReaction = reaction;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(600);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress >= 1f) {
            return;
        }
        int alpha = paint.getAlpha();
        paint.setAlpha((int) (255 * (1f - progress)));
        float radius = statusSize / 2f + (effectSize - statusSize) / 2f * progress;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setAlpha(alpha);
    }
}

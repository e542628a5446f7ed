package org.telegram.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A recorded voice message flying from the record button into its place in the chat. Only the
 * drawing step that VoiceEnterTransitionRunnable runs is written yet.
 */
public class VoiceMessageEnterTransition {

    /** 0 at the record button, 1 at the message's place. */
    public float progress;
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Draws the circle at the rectangle between the source and the target by the transition's progress. */
    public static void drawTransition(VoiceMessageEnterTransition transition, Canvas canvas, float sourceLeft, float sourceTop, float sourceRight, float sourceBottom, float targetLeft, float targetTop, float targetRight, float targetBottom) {
        float t = transition.progress;
        float left = sourceLeft + (targetLeft - sourceLeft) * t;
        float top = sourceTop + (targetTop - sourceTop) * t;
        float right = sourceRight + (targetRight - sourceRight) * t;
        float bottom = sourceBottom + (targetBottom - sourceBottom) * t;
        canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, Math.min(right - left, bottom - top) / 2f, transition.circlePaint);
    }
}

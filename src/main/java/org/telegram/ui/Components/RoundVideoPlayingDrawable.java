package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/** Three small bars shown next to a round video's time while it plays (drawn still while it doesn't). */
public class RoundVideoPlayingDrawable extends Drawable {

    private final View parentView;
    private final Theme.ResourcesProvider resourcesProvider;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean started;
    private int alpha = 255;

    public RoundVideoPlayingDrawable(View view, Theme.ResourcesProvider resourcesProvider) {
        parentView = view;
        this.resourcesProvider = resourcesProvider;
    }

    /** Whether the bars are animating (the video plays). */
    public boolean isStarted() {
        return started;
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(0xffffffff);
        paint.setAlpha(alpha);
        int x = getBounds().left;
        int y = getBounds().top;
        float[] heights = {7, 4, 6};
        for (int i = 0; i < 3; i++) {
            float h = AndroidUtilities.dp(heights[i]);
            canvas.drawRect(x + AndroidUtilities.dp(1 + 3 * i), y + AndroidUtilities.dp(8) - h,
                    x + AndroidUtilities.dp(3 + 3 * i), y + AndroidUtilities.dp(8), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(12);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(12);
    }
}

package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundGradientDrawableTest {

    @Test
    public void halfAlphaWallpaperIsDrawnAtHalfAlpha() {
        BackgroundGradientDrawable drawable = new BackgroundGradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.RED, Color.RED});
        drawable.setBounds(0, 0, 20, 20);
        drawable.setAlpha(128);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.drawExactBoundsSize(new Canvas(bitmap), null);
        assertEquals(128, Color.alpha(bitmap.getPixel(10, 10)), 2);
    }
}

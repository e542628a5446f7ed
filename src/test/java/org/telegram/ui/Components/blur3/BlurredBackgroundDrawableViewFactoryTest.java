package org.telegram.ui.Components.blur3;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;
import org.telegram.utils.glass.source.GlassSourceColor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurredBackgroundDrawableViewFactoryTest {

    @Test
    public void panelShowsItsGlassSource() {
        Paint red = new Paint();
        red.setColor(Color.RED);
        GlassSourceColor solid = new GlassSourceColor();
        solid.setColor(Color.BLUE);
        BlurredBackgroundDrawableViewFactory factory = new BlurredBackgroundDrawableViewFactory(
                (canvas, l, t, r, b) -> canvas.drawRect(l, t, r, b, red), null, solid);
        BlurredBackgroundDrawable panel = factory.create(new View(RuntimeEnvironment.getApplication()));
        panel.setBounds(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(20, 20));
    }
}

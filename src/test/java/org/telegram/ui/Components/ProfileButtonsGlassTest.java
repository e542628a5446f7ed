package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.ui.Components.blur3.drawable.BlurredBackgroundDrawable;
import org.telegram.utils.glass.BaseFragmentSimpleGlass;
import org.telegram.utils.glass.GlassEngine;

/** The profile's glass buttons: filled with the profile's colour, and dimmed instead once over the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileButtonsGlassTest {

    @Test
    public void buttonTakesTheProfileColourAndDimsOverThePhoto() {
        GlassEngine engine = new GlassEngine();
        ProfileButtonsGlass glass = new ProfileButtonsGlass(engine, new BaseFragmentSimpleGlass(engine, () -> Color.WHITE));
        BlurredBackgroundDrawable button = glass.actionsFactory.create(new View(RuntimeEnvironment.getApplication()), ProfileButtonsGlass.NO_COLORS);
        button.setBounds(0, 0, 100, 40);

        glass.setButtonColor(0xFF3366CC, false);
        assertEquals(0xFF3366CC, centre(button));
        glass.setPhotoProgress(1f);
        assertEquals(0x80, Color.alpha(centre(button)));
        assertEquals(0, Color.red(centre(button)));
    }

    private static int centre(BlurredBackgroundDrawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(50, 20);
    }
}

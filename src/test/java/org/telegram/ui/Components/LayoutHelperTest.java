package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telegram.messenger.AndroidUtilities;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class LayoutHelperTest {

    /** Sizes and margins are dp (3x here); MATCH_PARENT and WRAP_CONTENT pass through; px margins stay px. */
    @Test
    public void convertsDpAndKeepsSpecialSizes() {
        // density is static and outlives this test: later screens in the JVM need it back.
        float density = AndroidUtilities.density;
        AndroidUtilities.density = 3f;
        try {
            FrameLayout.LayoutParams frame = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP, 8, 2, 16, 0);
            assertEquals(LayoutHelper.MATCH_PARENT, frame.width);
            assertEquals(144, frame.height);
            assertEquals(24, frame.leftMargin);
            assertEquals(6, frame.topMargin);
            assertEquals(48, frame.rightMargin);
            assertEquals(Gravity.TOP, frame.gravity);

            LinearLayout.LayoutParams linear = LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL, 20, 0, 0, 0);
            assertEquals(0, linear.width);
            assertEquals(LayoutHelper.WRAP_CONTENT, linear.height);
            assertEquals(1f, linear.weight, 0f);
            assertEquals(60, linear.leftMargin);

            FrameLayout.LayoutParams px = LayoutHelper.createFrameMarginPx(40, 40, Gravity.LEFT, 7, 9, 0, 0);
            assertEquals(120, px.width);
            assertEquals(7, px.leftMargin);
            assertEquals(9, px.topMargin);
        } finally {
            AndroidUtilities.density = density;
        }
    }
}

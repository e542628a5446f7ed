package com.lanmerex.setting;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.AndroidUtilities;

/** The "new" badge of the tools list reserves the width it draws: its text at 8dp plus 4px a side. */
@RunWith(RobolectricTestRunner.class)
public class GradientTextSpanTest {

    @Test
    public void badgeWidthIsTheTextAtEightDpPlusItsPaddings() {
        GradientTextSpan span = new GradientTextSpan();
        Paint paint = new Paint();
        paint.setTextSize(40f);
        int width = span.getSize(paint, "NEW", 0, 3, null);

        Paint reference = new Paint();
        reference.setTextSize(AndroidUtilities.dpf2(8f));
        assertEquals(Math.round(reference.measureText("NEW") + 8f), width);
        assertEquals(0, span.getSize(paint, "", 0, 0, null));
    }
}

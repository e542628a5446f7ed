package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile's balance chip: grams grouped by thousands, cut (not rounded up) to two decimals. */
@RunWith(RobolectricTestRunner.class)
public class ProfileBalanceViewTest {

    @Test
    public void showsBalanceGroupedAndRoundedDown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileBalanceView view = new ProfileBalanceView(activity, null);
        assertEquals("Balance: 0", view.getContentDescription().toString());
        float empty = view.getContentWidth(10_000);

        view.setBalance(1_234_567_890_123L);
        assertEquals("Balance: 1,234.56", view.getContentDescription().toString());
        assertTrue(view.getContentWidth(10_000) > empty);
        view.setBalance(500_000_000L);
        assertEquals("Balance: 0.5", view.getContentDescription().toString());

        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 400, view.getMeasuredHeight());
        view.draw(new Canvas(Bitmap.createBitmap(400, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
    }
}

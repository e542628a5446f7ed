package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The top panel takes no height while none of its slots is shown, and a shown slot adds its own
 * height plus the panel's padding (what the pages below use as their top padding).
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsActivityTopPanelLayoutTest {

    @Test
    public void heightFollowsShownSlots() {
        DialogsActivityTopPanelLayout panel = new DialogsActivityTopPanelLayout(RuntimeEnvironment.getApplication());
        panel.setPadding(0, 20, 0, 20);
        FrameLayout slot = new FrameLayout(panel.getContext());
        slot.addView(new View(panel.getContext()), new FrameLayout.LayoutParams(100, 36));
        panel.addView(slot);
        int[] changes = {0};
        panel.setOnAnimatedHeightChangedListener(() -> changes[0]++);

        panel.setViewVisible(slot, false, false);
        measure(panel);
        assertEquals(0f, panel.getAnimatedHeightWithPadding(7), 0.01f);
        assertEquals(0, panel.getMeasuredHeight());

        panel.setViewVisible(slot, true, false);
        measure(panel);
        assertEquals(36 + 40 + 7, panel.getAnimatedHeightWithPadding(7), 0.01f);
        assertEquals(76, panel.getMeasuredHeight());
        ShadowLooper.idleMainLooper();
        assertEquals(2, changes[0]);
    }

    private static void measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }
}

package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UniversalRecyclerViewTest {

    private int selected = 11;
    private final ArrayList<Integer> clicked = new ArrayList<>();

    /** The rows come from fillItems, a tap on a row reaches onClick with that row's id, and a refill moves the check. */
    @Test
    public void tapReachesOnClickWithItemIdAndRefillMovesCheck() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniversalRecyclerView[] list = new UniversalRecyclerView[1];
        list[0] = new UniversalRecyclerView(activity, 0, 0, false, (items, adapter) -> {
            items.add(UItem.asHeader("Colour"));
            items.add(UItem.asRadio(11, "Accent").setChecked(selected == 11));
            items.add(UItem.asRadio(10, "Glass").setChecked(selected == 10));
            items.add(UItem.asShadow("Info"));
        }, (item, view, position, x, y) -> {
            clicked.add(item.id);
            selected = item.id;
            list[0].adapter.update(true);
        }, null, null);
        FrameLayout root = new FrameLayout(activity);
        root.addView(list[0], LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, list[0].adapter.getItemCount());
        assertTrue(list[0].adapter.getItem(1).checked);
        assertTrue(list[0].adapter.isSectionBreak(3));
        assertFalse(list[0].adapter.isSectionBreak(1));

        View glassRow = list[0].getLayoutManager().findViewByPosition(2);
        tap(list[0], glassRow.getLeft() + glassRow.getWidth() / 2f, glassRow.getTop() + glassRow.getHeight() / 2f);

        assertEquals(1, clicked.size());
        assertEquals(10, (int) clicked.get(0));
        assertFalse(list[0].adapter.getItem(1).checked);
        assertTrue(list[0].adapter.getItem(2).checked);

        // A header is not pressable: tapping it reaches no handler.
        View header = list[0].getLayoutManager().findViewByPosition(0);
        tap(list[0], header.getLeft() + 5, header.getTop() + 5);
        assertEquals(1, clicked.size());
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

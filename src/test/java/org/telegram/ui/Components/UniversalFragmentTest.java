package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UniversalFragmentTest {

    /** A settings screen in the style of the header settings: two radios, a check, sections. */
    public static class RadioFragment extends UniversalFragment {

        int selected = 11;
        final ArrayList<Integer> clicked = new ArrayList<>();

        @Override
        public CharSequence getTitle() {
            return "Header";
        }

        @Override
        public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
            items.add(UItem.asHeader("Colour"));
            items.add(UItem.asRadio(11, "Accent").setChecked(selected == 11));
            items.add(UItem.asRadio(10, "Glass").setChecked(selected == 10));
            items.add(UItem.asShadow("Info"));
        }

        @Override
        public void onClick(UItem item, View view, int position, float x, float y) {
            clicked.add(item.id);
            selected = item.id;
            listView.adapter.update(true);
        }

        @Override
        public boolean onLongClick(UItem item, View view, int position, float x, float y) {
            return false;
        }
    }

    /** The rows come from fillItems, a tap on a row reaches onClick with that row's id, and the refill moves the check. */
    @Test
    public void fragmentShowsRowsAndTapReachesOnClickWithItemId() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        RadioFragment fragment = new RadioFragment();
        activity.presentFragment(fragment);
        ShadowLooper.idleMainLooper();

        assertSame(fragment, activity.getLastFragment());
        assertEquals("Header", fragment.getActionBar().getTitleTextView().getText().toString());
        UniversalRecyclerView list = fragment.listView;
        assertTrue(list.isShown());
        assertEquals(4, list.adapter.getItemCount());
        assertTrue(list.adapter.getItem(1).checked);
        assertTrue(list.adapter.isSectionBreak(3));

        View glassRow = list.getLayoutManager().findViewByPosition(2);
        tap(list, glassRow.getLeft() + glassRow.getWidth() / 2f, glassRow.getTop() + glassRow.getHeight() / 2f);
        assertEquals(1, fragment.clicked.size());
        assertEquals(10, (int) fragment.clicked.get(0));
        assertFalse(list.adapter.getItem(1).checked);
        assertTrue(list.adapter.getItem(2).checked);

        // A header is not pressable: tapping it reaches no handler.
        View header = list.getLayoutManager().findViewByPosition(0);
        tap(list, header.getLeft() + 5, header.getTop() + 5);
        assertEquals(1, fragment.clicked.size());
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}

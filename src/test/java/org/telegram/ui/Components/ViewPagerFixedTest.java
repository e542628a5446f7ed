package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerFixedTest {

    /** Two pages of the one default type; each view's text names the page bound into it. */
    private static ViewPagerFixed.Adapter pages(String name) {
        return new ViewPagerFixed.Adapter() {
            @Override
            public int getItemCount() {
                return 2;
            }

            @Override
            public View createView(int viewType) {
                TextView view = new TextView(RuntimeEnvironment.getApplication());
                view.setTag(name);
                return view;
            }

            @Override
            public void bindView(View view, int position, int viewType) {
                ((TextView) view).setText(view.getTag() + " " + position);
            }
        };
    }

    private static ViewPagerFixed pager() {
        ViewPagerFixed pager = new ViewPagerFixed(RuntimeEnvironment.getApplication());
        pager.layout(0, 0, 900, 900);
        pager.setAdapter(pages("a"));
        return pager;
    }

    private static String shown(ViewPagerFixed pager) {
        assertSame(pager, pager.getCurrentView().getParent());
        return ((TextView) pager.getCurrentView()).getText().toString();
    }

    @Test
    public void scrollingToAPageOfTheSameTypeShowsIt() {
        ViewPagerFixed pager = pager();
        pager.scrollToPosition(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("a 1", shown(pager));
    }

    @Test
    public void rebuildDuringABounceBackStaysOnThePage() {
        ViewPagerFixed pager = pager();
        long t = SystemClock.uptimeMillis();
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        pager.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 400, 100, 0));
        pager.onTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 400, 100, 0));
        pager.rebuild(false);
        assertEquals(0, pager.getCurrentPosition());
    }

    @Test
    public void setPositionDuringAScrollShowsTheGivenPage() {
        ViewPagerFixed pager = pager();
        pager.scrollToPosition(1);
        pager.setPosition(0);
        assertEquals("a 0", shown(pager));
    }

    @Test
    public void aNewAdapterBindsItsOwnViews() {
        ViewPagerFixed pager = pager();
        pager.setAdapter(pages("b"));
        assertEquals("b 0", shown(pager));
    }
}

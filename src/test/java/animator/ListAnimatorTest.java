package animator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import lifecycle.ContactsAdapter;

@RunWith(RobolectricTestRunner.class)
public class ListAnimatorTest {

    static class Item implements ListAnimator.Measurable, ContactsAdapter {
        final int width;
        boolean destroyed;

        Item(int width) {
            this.width = width;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return 10;
        }

        @Override
        public void performDestroy() {
            destroyed = true;
        }
    }

    /**
     * Items are laid left to right; a removed item fades out in place and is destroyed at the end,
     * while the remaining one slides to the start and the total width follows.
     */
    @Test
    public void laysOutInRowAndAnimatesRemoval() {
        ArrayList<ListAnimator.Entry> steps = new ArrayList<>();
        ListAnimator animator = new ListAnimator(a -> {}, new LinearInterpolator(), 200);
        Item a = new Item(10), b = new Item(20);
        animator.reset(Arrays.asList(a, b), false);
        assertEquals(30f, animator.getMetadata().getTotalWidth(), 0f);
        for (ListAnimator.Entry e : animator) steps.add(e);
        assertEquals(new RectF(0, 0, 10, 10), steps.get(0).getRectF());
        assertEquals(new RectF(10, 0, 30, 10), steps.get(1).getRectF());

        animator.reset(Arrays.asList(b), true);
        // at the start both are still there: the removed one fully visible where it was
        assertEquals(2, animator.size());
        assertEquals(30f, animator.getMetadata().getTotalWidth(), 0f);
        assertTrue(animator.isAnimating());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(a.destroyed);
        assertEquals(1, animator.size());
        ListAnimator.Entry only = animator.iterator().next();
        assertEquals(new RectF(0, 0, 20, 10), only.getRectF());
        assertEquals(1f, only.getVisibility(), 0f);
        assertEquals(20f, animator.getMetadata().getTotalWidth(), 0f);
    }

    /** Without animation a removed item leaves at once and is destroyed too. */
    @Test
    public void removalWithoutAnimationDestroysItem() {
        ListAnimator animator = new ListAnimator(a -> {}, new LinearInterpolator(), 200);
        Item a = new Item(10), b = new Item(20);
        animator.reset(Arrays.asList(a, b), false);
        animator.reset(Arrays.asList(b), false);
        assertEquals(1, animator.size());
        assertTrue(a.destroyed);
    }
}

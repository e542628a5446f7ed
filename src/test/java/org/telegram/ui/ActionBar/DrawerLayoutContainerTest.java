package org.telegram.ui.ActionBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The drawer a fragment reaches through its layout opens over the stack, and a tap beside it closes it. */
@RunWith(RobolectricTestRunner.class)
public class DrawerLayoutContainerTest {

    @Test
    public void fragmentOpensDrawerAndTapBesideClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawerLayoutContainer container = new DrawerLayoutContainer(activity);
        INavigationLayout layout = INavigationLayout.create(activity, true);
        container.setParentActionBarLayout(layout);
        View drawer = new FrameLayout(activity);
        container.setDrawerLayout(drawer);
        activity.setContentView(container);

        assertSame(container, layout.getDrawerLayoutContainer());
        assertEquals(View.INVISIBLE, drawer.getVisibility());

        layout.getDrawerLayoutContainer().openDrawer(false);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(container.isDrawerOpened());
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals(0f, drawer.getTranslationX(), 0f);

        // The dim lies between the stack (index 0) and the drawer.
        container.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(container.isDrawerOpened());
        assertEquals(View.INVISIBLE, drawer.getVisibility());
    }
}

package org.telegram.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void applicationAndLaunchActivityStart() {
        assertTrue(ApplicationLoader.getInstance() instanceof ApplicationLoader);
        assertNotNull(ApplicationLoader.applicationContext);
        assertNotNull(ApplicationLoader.applicationHandler);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertSame(activity, LaunchActivity.instance);
        assertTrue(activity.getWindow().getDecorView().isShown());
    }
}

package org.telegram.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lanmerex.common.MainEntranceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchEntranceTest {

    /** The entrance is LaunchActivity; the newest live one is the one the program reaches, and a destroyed one is let go. */
    @Test
    public void launchActivityRegistersWithTheEntranceUntilDestroyed() {
        MainEntranceHelper.clearILaunchActivity(); // activities other tests left running
        assertSame(LaunchActivity.class, MainEntranceHelper.getMainEnTranceActivity());
        ActivityController<LaunchActivity> first = Robolectric.buildActivity(LaunchActivity.class).setup();
        assertSame(first.get(), MainEntranceHelper.getILaunchActivity());
        ActivityController<LaunchActivity> second = Robolectric.buildActivity(LaunchActivity.class).setup();
        assertSame(second.get(), MainEntranceHelper.getILaunchActivity());

        second.pause().stop().destroy();
        assertSame(first.get(), MainEntranceHelper.getILaunchActivity());
        first.pause().stop().destroy();
        assertNull(MainEntranceHelper.getILaunchActivity());
        assertNull(MainEntranceHelper.getLastFragment());
    }
}

package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanmerex.about.AboutLanmerexFragment;
import com.lanmerex.common.MainEntranceHelper;
import com.lanmerex.general.GeneralFragment;
import com.lanmerex.setting.GeneralActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The About screen (drawer) and GeneralActivity (IMainEntrance.newGeneralActivity). */
@RunWith(RobolectricTestRunner.class)
public class AboutAndGeneralTest {

    private static View withText(View root, String text) {
        return DrawerTest.withText(root, text);
    }

    @Test
    public void drawerOpensAboutWhichReadsTheNewestVersionFromRemoteConfig() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsScreensTestUtil.idle();
        activity.getActionBarLayout().getDrawerLayoutContainer().openDrawer(false);
        SettingsScreensTestUtil.idle();
        withText(activity.getActionBarLayout().getDrawerLayoutContainer().getDrawerLayout(), "About us").performClick();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> activity.getActionBarLayout().getLastFragment() instanceof AboutLanmerexFragment));
        AboutLanmerexFragment about = (AboutLanmerexFragment) activity.getActionBarLayout().getLastFragment();
        // Remote Config's last_version names no newer build
        assertTrue(SettingsScreensTestUtil.waitFor(() -> withText(about.getFragmentView(), "Latest version") != null));
        // a fetched last_version naming a newer build than this one (40437) offers the update
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.setServerValues(java.util.Map.of("last_version", "{\"version_code\":40500,\"version_name\":\"4.5.0\"}"));
        about.fetchRemoteConfig();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> withText(about.getFragmentView(), "Update available: 4.5.0") != null));
        activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void policyRowsOpenTheirPagesInTheWebPage() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsScreensTestUtil.idle();
        activity.presentFragment(MainEntranceHelper.getAboutLanmerexFragment());
        assertTrue(SettingsScreensTestUtil.waitFor(() -> withText(activity.getLastFragment().getFragmentView(), "Privacy Policy") != null));
        for (String row : new String[]{"Privacy Policy", "Child Safety Policy"}) {
            withText(activity.getLastFragment().getFragmentView(), row).performClick();
            android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(row, com.lanmerex.TmExtApp.web.WebActivity.class.getName(), opened.getComponent().getClassName());
        }
        activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void generalActivityRowOpensCustomize() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsScreensTestUtil.idle();
        activity.presentFragment(MainEntranceHelper.newGeneralActivity());
        SettingsScreensTestUtil.idle();
        assertTrue(activity.getLastFragment() instanceof GeneralActivity);
        org.telegram.ui.Components.RecyclerListView list = SettingsScreensTestUtil.find(
                activity.getLastFragment().getFragmentView(), org.telegram.ui.Components.RecyclerListView.class);
        // the last row (6) is Customize (rows are taller after a font-size change)
        list.scrollToPosition(6);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> list.getLayoutManager().findViewByPosition(6) != null));
        View row = list.getLayoutManager().findViewByPosition(6);
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        SettingsScreensTestUtil.idle();
        assertTrue(activity.getLastFragment() instanceof GeneralFragment);
    }
}

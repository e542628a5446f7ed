package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.UItem;

/** The settings list shows the session count once loaded, and each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    private static UItem row(SettingsActivity screen, String text) {
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item.text != null && text.contentEquals(item.text)) {
                return item;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void rowsOpenTheirScreens() {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsActivity screen = new SettingsActivity();
        activity.presentFragment(screen);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> "3".equals(String.valueOf(row(screen, "Active Sessions").subtext))));

        String[] rows = {"Notifications and Sounds", "Privacy and Security", "Data and Storage", "Active Sessions", "Power Saving", "Language", "Log Out"};
        Class<?>[] screens = {NotificationsSettingsActivity.class, PrivacySettingsActivity.class, DataSettingsActivity.class, SessionsActivity.class, LiteModeSettingsActivity.class, LanguageSelectActivity.class, LogoutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            screen.onClick(row(screen, rows[i]), null, 0, 0, 0);
            SettingsScreensTestUtil.idle();
            BaseFragment top = activity.getLastFragment();
            assertEquals(screens[i], top.getClass());
            top.finishFragment(false);
            SettingsScreensTestUtil.idle();
        }
        screen.onClick(row(screen, "Active Sessions"), null, 0, 0, 0);
        SettingsScreensTestUtil.idle();
        assertEquals(SessionsActivity.class, activity.getLastFragment().getClass());
    }
}

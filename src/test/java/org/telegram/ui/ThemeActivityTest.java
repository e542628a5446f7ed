package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.UItem;

import com.lanmerex.main.HomeFragment;
import com.lanmerex.setting.ThemeViewModel;

/**
 * Picking "Night" applies the dark theme and ends automatic night mode; the settings tab's
 * day/night switch flips the theme back and forth, and its rows' titles follow it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

    private static UItem row(ThemeActivity screen, String text) {
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item.text != null && text.contentEquals(item.text)) {
                return item;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void pickingNightAppliesTheDarkTheme() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Theme.setCurrentTheme(ThemeActivity.firstTheme(false));
        Theme.setAutoNightType(Theme.AUTO_NIGHT_TYPE_SYSTEM);
        ThemeActivity screen = new ThemeActivity(ThemeActivity.THEME_TYPE_BASIC);
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        assertTrue(row(screen, "Day").checked);

        screen.onClick(row(screen, "Night"), null, 0, 0, 0);
        assertTrue(Theme.getActiveTheme().isDark());
        assertEquals(Theme.AUTO_NIGHT_TYPE_NONE, Theme.getAutoNightType());
        assertTrue(row(screen, "Night").checked);
        assertFalse(row(screen, "Day").checked);

        ThemeViewModel.switchDayNight();
        assertFalse(Theme.getActiveTheme().isDark());
        ThemeViewModel.switchDayNight();
        assertTrue(Theme.getActiveTheme().isDark());
    }

    @Test
    public void theSettingsTabsRowsTakeTheNightThemesTextColour() {
        Theme.setCurrentTheme(ThemeActivity.firstTheme(false));
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsScreensTestUtil.idle();
        HomeFragment home = (HomeFragment) activity.getLastFragment();
        home.getBinding().tablayout.getTab(2).select();
        SettingsScreensTestUtil.idle();
        BaseFragment settings = home.getNavigationLayout().getLastFragment();
        settings.getActionBar().getActionBarMenuOnItemClick().onItemClick(-1); // the sun icon
        SettingsScreensTestUtil.idle();
        assertTrue(Theme.getActiveTheme().isDark());
        TextView title = SettingsScreensTestUtil.findText(settings.getFragmentView(), "Useful Tools");
        assertEquals(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), title.getCurrentTextColor());
        home.getBinding().tablayout.getTab(1).select(); // the contacts tab, made after the switch
        SettingsScreensTestUtil.idle();
        TextView newGroup = SettingsScreensTestUtil.findText(home.getNavigationLayout().getLastFragment().getFragmentView(), "New Group");
        assertEquals(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), newGroup.getCurrentTextColor());
        Theme.setCurrentTheme(ThemeActivity.firstTheme(false));
        activity.getActionBarLayout().removeAllFragments();
    }
}

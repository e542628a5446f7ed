package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ActionBar.Theme;

/**
 * Switching to the night theme recolours the screens already open in the stack through their
 * theme delegates (the new channel page and the Premium page here), not only the next ones; from
 * the theme screen, the chat list below it and the screen's own rows take the night colours.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeRecolorTest {

    @Test
    public void nightThemeRecoloursOpenScreens() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Theme.setCurrentTheme(ThemeActivity.firstTheme(false));
        ChannelCreateActivity channel = new ChannelCreateActivity(null);
        activity.presentFragment(channel);
        PremiumPreviewFragment premium = new PremiumPreviewFragment("test");
        activity.presentFragment(premium);
        SettingsScreensTestUtil.idle();
        int dayWhite = Theme.getColor(Theme.key_windowBackgroundWhite);
        assertEquals(dayWhite, ((ColorDrawable) channel.getFragmentView().getBackground()).getColor());

        ThemeActivity.applyTheme(ThemeActivity.firstTheme(true), premium.getParentLayout());
        int nightWhite = Theme.getColor(Theme.key_windowBackgroundWhite);
        assertNotEquals(dayWhite, nightWhite);
        assertEquals(nightWhite, ((ColorDrawable) channel.getFragmentView().getBackground()).getColor());
        assertEquals(nightWhite, ((ColorDrawable) premium.getFragmentView().getBackground()).getColor());
        assertEquals(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), ((TextView) premium.getFragmentView()).getCurrentTextColor());
        activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void nightThemeFromItsScreenRecoloursTheChatListAndTheRows() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Theme.setCurrentTheme(ThemeActivity.firstTheme(false));
        DialogsActivity dialogs = new DialogsActivity(null);
        activity.presentFragment(dialogs);
        ThemeActivity screen = new ThemeActivity(ThemeActivity.THEME_TYPE_BASIC);
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();

        ThemeActivity.applyTheme(ThemeActivity.firstTheme(true), screen.getParentLayout());
        SettingsScreensTestUtil.idle();
        assertEquals(Theme.getColor(Theme.key_windowBackgroundWhite), ((ColorDrawable) dialogs.getFragmentView().getBackground()).getColor());
        assertEquals(Theme.getColor(Theme.key_windowBackgroundGray), ((ColorDrawable) screen.getFragmentView().getBackground()).getColor());
        assertEquals(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), SettingsScreensTestUtil.findText(screen.getFragmentView(), "Night").getCurrentTextColor());
        activity.getActionBarLayout().removeAllFragments();
    }
}

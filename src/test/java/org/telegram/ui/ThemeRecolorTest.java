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
 * theme delegates (the chat list, the new channel page and the Premium page here), not only the
 * next ones; the theme screen's own rows take the night colours too.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeRecolorTest {

    @Test
    public void nightThemeRecoloursOpenScreens() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Theme.setCurrentTheme(ThemeActivity.firstTheme(false));
        DialogsActivity dialogs = new DialogsActivity(null);
        activity.presentFragment(dialogs);
        ChannelCreateActivity channel = new ChannelCreateActivity(null);
        activity.presentFragment(channel);
        PremiumPreviewFragment premium = new PremiumPreviewFragment("test");
        activity.presentFragment(premium);
        ThemeActivity screen = new ThemeActivity(ThemeActivity.THEME_TYPE_BASIC);
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        int dayWhite = Theme.getColor(Theme.key_windowBackgroundWhite);
        assertEquals(dayWhite, ((ColorDrawable) channel.getFragmentView().getBackground()).getColor());

        ThemeActivity.applyTheme(ThemeActivity.firstTheme(true), screen.getParentLayout());
        SettingsScreensTestUtil.idle();
        int nightWhite = Theme.getColor(Theme.key_windowBackgroundWhite);
        assertNotEquals(dayWhite, nightWhite);
        assertEquals(nightWhite, ((ColorDrawable) channel.getFragmentView().getBackground()).getColor());
        assertEquals(nightWhite, ((ColorDrawable) premium.getFragmentView().getBackground()).getColor());
        assertEquals(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), ((TextView) premium.getFragmentView()).getCurrentTextColor());
        assertEquals(nightWhite, ((ColorDrawable) dialogs.getFragmentView().getBackground()).getColor());
        assertEquals(Theme.getColor(Theme.key_windowBackgroundGray), ((ColorDrawable) screen.getFragmentView().getBackground()).getColor());
        assertEquals(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText), SettingsScreensTestUtil.findText(screen.getFragmentView(), "Night").getCurrentTextColor());
        activity.getActionBarLayout().removeAllFragments();
    }
}

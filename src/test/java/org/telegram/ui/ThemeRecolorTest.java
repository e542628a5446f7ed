package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.ui.Cells.ThemePreviewMessagesCell;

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

    private static void assertReadable(int text, int background) {
        assertTrue(Math.abs(Color.luminance(text) - Color.luminance(background)) > 0.5f);
    }

    /** In the night theme a chat's bubbles, and the theme screen's preview bubbles, are dark under the light text. */
    @Test
    public void nightBubblesKeepMessagesReadable() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Theme.setCurrentTheme(ThemeActivity.firstTheme(true));
        ThemeActivity screen = new ThemeActivity(ThemeActivity.THEME_TYPE_BASIC);
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        int[] drawn = new int[1];
        Canvas canvas = new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                drawn[0] = paint.getColor();
            }
        };
        for (ChatMessageCell cell : SettingsScreensTestUtil.find(screen.getFragmentView(), ThemePreviewMessagesCell.class).getCells()) {
            cell.draw(canvas);
            assertReadable(Theme.chat_msgTextPaint.getColor(), drawn[0]);
        }

        ChatActivity chat = ChatActivity.of(1002L);
        activity.presentFragment(chat);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> SettingsScreensTestUtil.findText(chat.getFragmentView(), "Yes, I will bring the camera.") != null));
        for (String text : new String[]{"Hi Alex! Are you coming on Saturday?", "Yes, I will bring the camera."}) {
            TextView bubble = SettingsScreensTestUtil.findText(chat.getFragmentView(), text);
            assertReadable(bubble.getCurrentTextColor(), ((ShapeDrawable) bubble.getBackground()).getPaint().getColor());
        }
        Theme.setCurrentTheme(ThemeActivity.firstTheme(false));
        activity.getActionBarLayout().removeAllFragments();
    }
}

package org.telegram.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.LiteMode;

/** A tap on an effect's row turns only that effect off, and a second tap turns it back on. */
@RunWith(RobolectricTestRunner.class)
public class LiteModeSettingsActivityTest {

    @Test
    public void chatBlurRowTogglesOnlyItsFlag() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        LiteModeSettingsActivity screen = new LiteModeSettingsActivity();
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        assertTrue(LiteMode.isEnabled(LiteMode.FLAG_CHAT_BLUR));

        LiteModeSettingsActivity.onListItemClick(screen, null, 1, 0, 0);
        assertFalse(LiteMode.isEnabled(LiteMode.FLAG_CHAT_BLUR));
        assertFalse(screen.listView.adapter.getItem(1).checked);
        assertTrue(LiteMode.isEnabled(~LiteMode.FLAG_CHAT_BLUR));

        LiteModeSettingsActivity.onListItemClick(screen, null, 1, 0, 0);
        assertTrue(LiteMode.isEnabled(LiteMode.FLAG_CHAT_BLUR));
    }
}

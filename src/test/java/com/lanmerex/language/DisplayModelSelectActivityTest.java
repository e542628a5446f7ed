package com.lanmerex.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class DisplayModelSelectActivityTest {

    /**
     * A tap on the pop-up row stores mode 1 in the main settings and moves the check; a fresh read
     * finds it, and the settings row's value names the checked row.
     */
    @Test
    public void tapOnPopupRowStoresModeAndMovesTheCheck() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DisplayModelSelectActivity.displayMode = -1;
        DisplayModelSelectActivity fragment = new DisplayModelSelectActivity();
        activity.presentFragment(fragment);
        ShadowLooper.idleMainLooper();
        assertSame(fragment, activity.getLastFragment());
        assertTrue(fragment.messageOption.radioButton.isChecked());
        assertFalse(fragment.popupOption.radioButton.isChecked());
        assertEquals("In the message", DisplayModelSelectActivity.getCurrentModeTitle());

        fragment.popupOption.container.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(fragment.messageOption.radioButton.isChecked());
        assertTrue(fragment.popupOption.radioButton.isChecked());
        assertEquals(1, MessagesController.getGlobalMainSettings().getInt("translate_single_display", 0));

        DisplayModelSelectActivity.displayMode = -1;
        assertEquals(1, DisplayModelSelectActivity.getDisplayMode());
        assertEquals("Pop-up window", DisplayModelSelectActivity.getCurrentModeTitle());
    }
}

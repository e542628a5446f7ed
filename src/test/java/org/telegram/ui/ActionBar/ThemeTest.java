package org.telegram.ui.ActionBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @After
    public void restoreLightTheme() {
        Theme.setCurrentTheme(Theme.getTheme(Theme.DEFAULT_LIGHT_THEME));
    }

    @Test
    public void darkThemeSwitchesColoursAndSharedPaints() {
        Theme.setCurrentTheme(Theme.getTheme(Theme.DEFAULT_LIGHT_THEME));
        int lightBackground = Theme.getColor(Theme.key_windowBackgroundWhite);
        assertFalse(Theme.isCurrentThemeDark());

        Theme.setCurrentTheme(Theme.getTheme(Theme.DEFAULT_DARK_THEME));
        assertTrue(Theme.isCurrentThemeDark());
        assertTrue(Theme.getActiveTheme().isDark());
        assertNotEquals(lightBackground, Theme.getColor(Theme.key_windowBackgroundWhite));
        assertEquals(Theme.getColor(Theme.key_divider), Theme.dividerPaint.getColor());
        assertEquals(Theme.getColor(Theme.key_chats_name), Theme.dialogs_namePaint[0].getColor());
    }

    @Test
    public void resourcesProviderOverridesTheActiveTheme() {
        Theme.ResourcesProvider provider = key -> key == Theme.key_dialogBackground ? 0xff123456 : Theme.getColor(key);
        assertEquals(0xff123456, Theme.getColor(Theme.key_dialogBackground, provider));
        assertEquals(Theme.getColor(Theme.key_divider), Theme.getColor(Theme.key_divider, provider));
        // A provider without its own dark flag follows the active theme.
        Theme.setCurrentTheme(Theme.getTheme(Theme.DEFAULT_DARK_THEME));
        assertTrue(provider.isDark());
    }

    @Test
    public void colourHelpersComposeAlpha() {
        assertEquals(0x80ff0000, Theme.multAlpha(0xffff0000, 0.5f));
        assertEquals(0xffffffff, Theme.blendOver(0xff000000, 0xffffffff));
        assertEquals(0xff000000, Theme.blendOver(0xff000000, 0x00ffffff));
    }
}

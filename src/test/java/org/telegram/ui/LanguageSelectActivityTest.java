package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.UItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The auto-translate row flips the flag the translation part reads; language codes match by base
 * language; a tap on a server language applies its string pack and keeps it for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageSelectActivityTest {

    @Test
    public void autoTranslateRowAndLanguageMatching() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        LanguageSelectActivity screen = new LanguageSelectActivity();
        activity.presentFragment(screen);
        SettingsScreensTestUtil.idle();
        assertFalse(LanguageSelectActivity.getAutoTranslate());
        screen.onClick(screen.listView.adapter.getItem(0), null, 0, 0, 0);
        assertTrue(LanguageSelectActivity.getAutoTranslate());
        assertTrue(screen.listView.adapter.getItem(0).checked);

        assertTrue(LanguageSelectActivity.isLanguageMatch("en", "en_GB"));
        assertTrue(LanguageSelectActivity.isLanguageMatch("PT-br", "pt_BR"));
        assertFalse(LanguageSelectActivity.isLanguageMatch("pt-BR", "pt-PT"));
        assertFalse(LanguageSelectActivity.matchesLanguage("de", "en"));
        assertFalse(LanguageSelectActivity.isLanguageMatch("en", null));
    }

    @Test
    public void tapOnLanguageAppliesItsPack() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        LanguageSelectActivity screen = new LanguageSelectActivity();
        activity.presentFragment(screen);
        UItem[] german = new UItem[1];
        int[] row = new int[1];
        assertTrue(SettingsScreensTestUtil.waitFor(() -> {
            for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
                UItem item = screen.listView.adapter.getItem(i);
                if (item != null && item.text != null && "Deutsch".contentEquals(item.text)) {
                    german[0] = item;
                    row[0] = i;
                }
            }
            return german[0] != null;
        }));
        screen.onClick(german[0], null, 0, 0, 0);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> "Sprache".equals(screen.getTitle().toString())));
        assertTrue(screen.listView.adapter.getItem(row[0]).checked);
        assertEquals("Einstellungen", LocaleController.getString("Settings"));
        assertEquals("Translate chats automatically", LocaleController.getString(R.string.AutoTranslate));
        assertEquals("de", new LocaleController().getCurrentLocaleInfo().shortName);
        activity.getActionBarLayout().removeAllFragments();
    }
}

package org.telegram.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The auto-translate row flips the flag the translation part reads; language codes match by base language. */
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
}

package com.lanmerex.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;

import app.translate2.TranslateParams;

@RunWith(RobolectricTestRunner.class)
public class TranslateTargetActivityTest {

    /**
     * Tapping French pins it under the default row and stores it as the target language; the
     * saved order ("-fr,...") survives the idle-time check and brings French back pinned on the
     * next visit. Opening the screen also fetches the server's languages as "remote" locales.
     */
    @Test
    public void pickingALanguageSavesItAndKeepsItsOrder() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TranslateTargetActivity screen = new TranslateTargetActivity();
        activity.presentFragment(screen);
        assertTrue(waitFor(() -> LocaleController.getInstance().languagesDict.get("pt_br") != null));
        LocaleController.LocaleInfo brazilian = LocaleController.getInstance().languagesDict.get("pt_br");
        assertEquals("remote", brazilian.pathToFile);
        assertEquals("pt", brazilian.pluralLangCode);

        int french = -1;
        for (int i = 0; i < screen.languages.size(); i++) {
            if ("fr".equals(((TranslateParams) screen.languages.get(i)).label)) {
                french = i;
            }
        }
        // Rows: default, divider, then the languages.
        tap(screen, french + 2);

        assertEquals("fr", TranslationManager.getStoredTargetLanguage());
        assertEquals("fr", screen.selectedLanguage.label);
        assertEquals(2, screen.selectionState);
        String saved = MessagesController.getGlobalMainSettings().getString("translate_target_sequence", null);
        assertTrue(saved, saved.startsWith("-fr,en,"));
        idle();
        assertEquals(saved, MessagesController.getGlobalMainSettings().getString("translate_target_sequence", null));

        TranslateTargetActivity again = new TranslateTargetActivity();
        activity.presentFragment(again);
        idle();
        assertNotNull(again.selectedLanguage);
        assertEquals("fr", again.selectedLanguage.label);
        assertEquals(screen.languages.size(), again.languages.size());
    }

    /** After a language was picked, tapping the default row clears the stored target language. */
    @Test
    public void theDefaultRowResetsThePickedLanguage() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TranslateTargetActivity screen = new TranslateTargetActivity();
        activity.presentFragment(screen);
        tap(screen, 2);
        assertNotNull(TranslationManager.getStoredTargetLanguage());
        tap(screen, 0);
        assertNull(TranslationManager.getStoredTargetLanguage());
    }

    private static void tap(TranslateTargetActivity screen, int position) {
        idle();
        screen.listView.scrollToPosition(position);
        idle();
        View row = screen.listView.getLayoutManager().findViewByPosition(position);
        assertNotNull(row);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) {
        for (int a = 0; a < 300; a++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}

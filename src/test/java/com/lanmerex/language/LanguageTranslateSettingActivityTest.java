package com.lanmerex.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ArticleTranslationManager;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.LanguageSelectActivity;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LanguageTranslateSettingActivityTest {

    /**
     * Each switch row flips the setting it shows (pre-send translation, the message translate
     * button with its display-mode row, automatic chat translation, the two web page switches),
     * and the value is kept.
     */
    @Test
    public void switchRowsChangeTheSavedSettings() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        LanguageTranslateSettingActivity screen = new LanguageTranslateSettingActivity();
        activity.presentFragment(screen);
        idle();
        RecyclerView list = (RecyclerView) screen.getFragmentView();
        TranslationManager manager = TranslationManager.getInstance();

        boolean pre = manager.isPreEnabled();
        tap(list, "Translate my messages before sending");
        assertEquals(!pre, manager.isPreEnabled());
        assertEquals(!pre, MessagesController.getInstance(UserConfig.selectedAccount).getMainSettings().getBoolean("translate_pre", pre));

        boolean button = manager.isTranslateButtonEnabled();
        tap(list, "Translate button on messages");
        assertEquals(!button, manager.isTranslateButtonEnabled());
        // The display-mode row is there only while the message button is on.
        if (button) {
            assertNull(find(list, "Single translation display"));
        } else {
            assertNotNull(find(list, "Single translation display"));
        }

        boolean auto = LanguageSelectActivity.getAutoTranslate();
        tap(list, "Translate chats automatically");
        assertEquals(!auto, LanguageSelectActivity.getAutoTranslate());

        // The page switches are kept by ArticleTranslationManager.
        boolean preview = new ArticleTranslationManager().isAutoTranslatePreview();
        tap(list, "Translate link previews automatically");
        assertEquals(!preview, new ArticleTranslationManager().isAutoTranslatePreview());
        boolean webLink = new ArticleTranslationManager().isAutoTranslateWebLink();
        tap(list, "Translate opened links automatically");
        assertEquals(!webLink, new ArticleTranslationManager().isAutoTranslateWebLink());
    }

    /** The Translators section names the message translator chosen from the app config's message translators. */
    @Test
    public void translatorRowNamesTheChosenMessageTranslator() throws Exception {
        backend.server.BackendServer.start();
        com.lanmerex.TmExApp.netconfig.SignedInAccount.INSTANCE.logIn();
        boolean[] loaded = new boolean[1];
        com.lanmerex.config.AppConfig.Companion.getInstance().updateOnNetwork(false, new app.ai.AiResultListener() {
            @Override
            public void success(Object result) {
                loaded[0] = true;
            }

            @Override
            public void onError(String message) {
            }
        });
        for (int a = 0; a < 500 && !loaded[0]; a++) {
            idle();
            Thread.sleep(20);
        }
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // the launch refreshes the app config; the conf is taken once that is done
        for (int a = 0; a < 100; a++) {
            idle();
            Thread.sleep(20);
        }
        com.lanmerex.config.AppConfig.TranslatorConf conf = com.lanmerex.config.AppConfig.Companion.getInstance().getTranslatorConf();
        java.util.List<com.lanmerex.config.data.SupportTranslator> sender = conf.getSenderTranslators();
        // "AI translate" (7) translates messages but is no sender translator here
        conf.setSenderTranslators(java.util.Collections.singletonList(sender.get(0)));
        try {
            TranslationManager.getInstance().setTranslatorId(7);
            LanguageTranslateSettingActivity screen = new LanguageTranslateSettingActivity();
            activity.presentFragment(screen);
            idle();
            View row = find((RecyclerView) screen.getFragmentView(), "AI translate");
            assertNotNull(row);
            assertEquals(true, hasText(row, "Translation"));
        } finally {
            conf.setSenderTranslators(sender);
            activity.getActionBarLayout().removeAllFragments();
        }
    }

    private static void tap(RecyclerView list, String label) {
        View row = find(list, label);
        assertNotNull(label, row);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The list's row that shows label, scrolling through the list to reach it. */
    private static View find(RecyclerView list, String label) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), label)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}

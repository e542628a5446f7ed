package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.server.BackendServer;
import com.lanmerex.TmExApp.netconfig.SignedInAccount;
import com.lanmerex.language.TranslationManager;
import com.lanmerex.language.TranslatorSelectActivity;

/**
 * With "Translate my messages before sending" on (its default), the chat composer's Pre-translate
 * replaces the typed text with its translation (RichTranslateController over the backend's
 * translation) into the chat's language, the one its incoming messages are in; an empty field is left as it is.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PreSendTranslationTest {

    @Test
    public void preTranslateReplacesTheTypedText() throws Exception {
        BackendServer.start();
        SignedInAccount.INSTANCE.logIn();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(ChatActivity.of(-3005L)); // Vecinos: its incoming messages are Spanish
        View root = activity.getWindow().getDecorView();
        // the bar follows the messages' language detection
        assertTrue(waitFor(() -> find(root, "Pre-translate") != null && find(root, "Translate to English (United States)") != null));
        EditText field = field(root);

        find(root, "Pre-translate").performClick();
        waitFor(() -> false, 50);
        assertEquals("", field.getText().toString());

        field.setText("Hello there");
        find(root, "Pre-translate").performClick();
        assertTrue(waitFor(() -> "[es] Hello there".equals(field.getText().toString()), 800));
    }

    @Test
    public void aiTranslatorTranslatesUntilItsQuotaIsUsedUp() throws Exception {
        BackendServer.start();
        SignedInAccount.INSTANCE.logIn();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The app config (loaded at the start) names the sender translators; "AI translate" is id 7.
        assertTrue(waitFor(() -> TranslatorSelectActivity.hasTranslators(1), 1500));
        TranslationManager.getInstance().setPreTranslatorId(7);
        activity.presentFragment(ChatActivity.of(-2001L)); // Weekend trip: its messages are English
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, "Pre-translate") != null));
        EditText field = field(root);

        // /ai/translate's event stream: each translation uses one of the stand-in's ten.
        for (int a = 0; a < 10; a++) {
            String text = "Hello number " + a;
            field.setText(text);
            find(root, "Pre-translate").performClick();
            assertTrue(waitFor(() -> ("[en] " + text).equals(field.getText().toString()), 800));
        }
        field.setText("One more");
        find(root, "Pre-translate").performClick();
        // the limit (MelroDexToLimitException) is shown to the user and the field keeps its text
        assertTrue(waitFor(() -> find(root, "translate fail:AI translation limit reached") != null, 800));
        assertEquals("One more", field.getText().toString());
        activity.getActionBarLayout().removeAllFragments();
    }

    private static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 500);
    }

    private static boolean waitFor(BooleanSupplier condition, int rounds) {
        for (int a = 0; a < rounds; a++) {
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

    private static EditText field(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                EditText found = field(((ViewGroup) view).getChildAt(a));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int a = 0; a < ((ViewGroup) view).getChildCount(); a++) {
                View found = find(((ViewGroup) view).getChildAt(a), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package app.translate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ApplicationLoader;

import java.util.List;

import fallback.DeliveryMode;

/** The fallback report goes out once, after the last answer, and only for a sent request with an answer. */
@RunWith(RobolectricTestRunner.class)
public class TranslationFallbackStateTest {

    private static int reports() {
        int n = 0;
        for (FirebaseAnalytics.Event e : ApplicationLoader.mFirebaseAnalytics.getLoggedEvents()) {
            if ("translate_fail_backup".equals(e.name)) n++;
        }
        return n;
    }

    @Test
    public void reportsOnceAfterLastAnswer() {
        int before = reports();
        TranslationFallbackState state = new TranslationFallbackState(DeliveryMode.SINGLE);
        state.markRequestSent();
        state.incrementPending();
        state.incrementPending();
        state.markTimedOut();
        state.markReady();
        state.recordResult(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, reports());

        state.recordResult(true);
        state.complete(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, reports());
        List<FirebaseAnalytics.Event> events = ApplicationLoader.mFirebaseAnalytics.getLoggedEvents();
        Bundle params = events.get(events.size() - 1).params;
        assertEquals("single", params.getString("trigger"));
        assertEquals("true", params.getString("status"));
        assertEquals("true", params.getString("result"));

        TranslationFallbackState unsent = new TranslationFallbackState(DeliveryMode.SINGLE);
        unsent.complete(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, reports());
    }
}

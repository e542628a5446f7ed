package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.server.MessengerServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.server.BackendServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanmerex.TmExApp.netconfig.SignedInAccount;

/**
 * In Bea's chat (one message in German, one voice message): a message's Translate puts the
 * backend's translation in its bubble and Show original takes it back; the chat's translate bar
 * (offered once a message in another language is seen) translates the dialog's foreign messages
 * (a poll's question and options too) and leaves those in the user's own language alone; Voice to
 * text puts the recognized text under the voice message; a long message's opened summary is fetched.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChatTranslationTest {

    private static final String GERMAN = "Ich bin nicht sicher, ob das Wetter am Samstag gut ist.";
    private static final String ENGLISH = "Hi Alex! Are you coming on Saturday?";
    private static final String POLL = "Welchen Kuchen backen wir?";

    private View root;
    private LaunchActivity activity;

    @Before
    public void openChat() throws Exception {
        BackendServer.start();
        SignedInAccount.INSTANCE.logIn();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(ChatActivity.of(1002L));
        root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, GERMAN) != null));
    }

    @Test
    public void messageTranslateAndShowOriginal() {
        View german = find(root, GERMAN);
        TextView action = actionOf(german);
        assertEquals("Translate", action.getText().toString());
        action.performClick();
        assertTrue(waitFor(() -> find(root, "[en-US] " + GERMAN) != null));
        actionOf(find(root, "[en-US] " + GERMAN)).performClick();
        assertTrue(waitFor(() -> find(root, GERMAN) != null));
    }

    /** Under the "Pop-up window" display a message's translation shows in a pop-up; the message keeps its text. */
    @Test
    public void popUpDisplayShowsTheTranslationInAPopUp() {
        com.lanmerex.language.DisplayModelSelectActivity.saveDisplayMode(1);
        actionOf(find(root, GERMAN)).performClick();
        assertTrue(waitFor(() -> android.app.Dialog.class.isInstance(org.robolectric.shadows.ShadowDialog.getLatestDialog())
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        org.telegram.ui.ActionBar.AlertDialog popup = (org.telegram.ui.ActionBar.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(find(popup.getWindow().getDecorView(), "[en-US] " + GERMAN));
        assertTrue(waitFor(() -> find(root, GERMAN) != null && "Translate".contentEquals(actionOf(find(root, GERMAN)).getText())));
        popup.dismiss();
        activity.getActionBarLayout().removeAllFragments();
    }

    /** A translation the backend fails (HTTP 500) is told to the user, and the message offers Translate again. */
    @Test
    public void failedTranslationIsShownToTheUser() throws Exception {
        BackendServer server = BackendServer.start();
        java.lang.reflect.Field field = BackendServer.class.getDeclaredField("endpoints");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.Map<String, Object> endpoints = (java.util.Map<String, Object>) field.get(server);
        Object translate = endpoints.get("/message/translate_multi");
        server.route("/message/translate_multi", request -> new BackendServer.RawReply(500, "application/json", "{}".getBytes()));
        try {
            actionOf(find(root, GERMAN)).performClick();
            assertTrue(waitFor(() -> find(root, "Translation failed. Please try again later.") != null));
            assertTrue(waitFor(() -> "Translate".contentEquals(actionOf(find(root, GERMAN)).getText())));
        } finally {
            endpoints.put("/message/translate_multi", translate);
            activity.getActionBarLayout().removeAllFragments();
        }
    }

    @Test
    public void translateBarTranslatesTheForeignMessagesOnly() {
        assertTrue(waitFor(() -> find(root, "Translate to English (United States)") != null));
        // once the languages are known, a message in the user's own language offers no Translate
        assertTrue(waitFor(() -> actionOf(find(root, ENGLISH)).getVisibility() == View.GONE));
        find(root, "Translate to English (United States)").performClick();
        assertTrue(waitFor(() -> find(root, "[en-US] " + GERMAN) != null));
        assertNotNull(find(root, "Show original"));
        assertNotNull(find(root, ENGLISH));
        find(root, "Show original").performClick();
        assertTrue(waitFor(() -> find(root, GERMAN) != null));
    }

    /** The chat list's row shows the chat's last message as the chat does: after the chat's Show original, its own text. */
    @Test
    public void chatListRowShowsTheOriginalAfterShowOriginal() {
        assertTrue(waitFor(() -> find(root, "Translate to English (United States)") != null));
        find(root, "Translate to English (United States)").performClick();
        assertTrue(waitFor(() -> find(root, "[en-US] " + GERMAN) != null));
        find(root, "Show original").performClick();
        activity.onBackPressed();
        assertTrue(waitFor(() -> !(activity.getLastFragment() instanceof ChatActivity) && find(root, GERMAN) != null));
        assertNull(find(root, "[en-US] " + GERMAN));
    }

    /** A poll in another language is translated with the chat: its question and options, until Show original. */
    @Test
    public void pollIsTranslatedWithTheChat() {
        MessengerServer.AccountSeed.SeedMessage message = new MessengerServer.AccountSeed.SeedMessage();
        message.poll = new MessengerServer.AccountSeed.SeedPoll();
        message.poll.question = POLL;
        message.poll.answers = Arrays.asList("Apfelkuchen", "K\u00e4sekuchen");
        serveWithBeaMessage(message);
        try {
            activity.presentFragment(ChatActivity.of(1002L));
            assertTrue(waitFor(() -> find(root, POLL) != null && find(root, "Translate to English (United States)") != null));
            find(root, "Translate to English (United States)").performClick();
            assertTrue(waitFor(() -> find(root, "[en-US] " + POLL) != null && find(root, "[en-US] Apfelkuchen") != null));
            find(root, "Show original").performClick();
            assertTrue(waitFor(() -> find(root, POLL) != null && find(root, "Apfelkuchen") != null));
        } finally {
            SettingsScreensTestUtil.restoreServer();
            activity.getActionBarLayout().removeAllFragments();
        }
    }

    /** A chat whose messages are all in the user's own language offers no translation: no bar, no Translate. */
    @Test
    public void anEnglishChatOffersNoTranslation() {
        activity.presentFragment(ChatActivity.of(-2001L)); // Weekend trip
        assertTrue(waitFor(() -> find(root, "I booked the tickets") != null));
        assertTrue(waitFor(() -> actionOf(find(root, "Train leaves at 9:15")).getVisibility() == View.GONE
                && actionOf(find(root, "I booked the tickets")).getVisibility() == View.GONE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a translatable dialog is told after 450 ms
        assertNull(find(root, "Translate to English (United States)"));
        assertNull(find(root, "Translate"));
        activity.getActionBarLayout().removeAllFragments();
    }

    /** The chat's translation is summarized once, when the chat closes (translate_chat_summary). */
    @Test
    public void chatTranslationIsSummarizedWhenTheChatCloses() {
        int earlier = summaries().size(); // the analytics stand-in keeps earlier tests' events
        assertTrue(waitFor(() -> find(root, "Translate to English (United States)") != null));
        find(root, "Translate to English (United States)").performClick();
        assertTrue(waitFor(() -> find(root, "[en-US] " + GERMAN) != null));
        find(root, "Show original").performClick(); // the dialog is left as the other tests find it
        activity.getActionBarLayout().removeAllFragments();

        java.util.List<FirebaseAnalytics.Event> events = summaries();
        assertEquals(earlier + 1, events.size());
        android.os.Bundle params = events.get(earlier).params;
        assertEquals("translated", params.getString("translate_status"));
        assertEquals("de", params.getString("src_lang"));
        assertEquals("success", params.getString("result"));
        assertEquals("private", params.getString("chat_type"));
    }

    private java.util.List<FirebaseAnalytics.Event> summaries() {
        java.util.List<FirebaseAnalytics.Event> events = new java.util.ArrayList<>();
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(activity).getLoggedEvents()) {
            if ("translate_chat_summary".equals(event.name)) {
                events.add(event);
            }
        }
        return events;
    }

    @Test
    public void voiceToTextShowsTheRecognizedText() {
        View voice = find(root, "Voice message (0:04)");
        TextView action = actionOf(voice);
        assertEquals("Voice to text", action.getText().toString());
        action.performClick();
        assertTrue(waitFor(() -> findStarting(root, "Voice message (0:04)\nVoice message ") != null));
        assertNull(find(root, "Voice to text"));
    }

    /** A long message whose summary the user opened gets the summary from the server as its row is handed on (messages.summarizeText). */
    @Test
    public void openSummaryOfALongMessageIsFetched() {
        String text = "Am Samstag fahren wir mit dem Zug an den See. Bitte bring die Kamera, den Proviant und warme Kleidung mit.";
        MessengerServer.AccountSeed.SeedMessage seeded = new MessengerServer.AccountSeed.SeedMessage();
        seeded.text = text;
        serveWithBeaMessage(seeded);
        try {
            org.telegram.tgnet.TLRPC.TL_message message = new org.telegram.tgnet.TLRPC.TL_message();
            message.id = 99;
            message.peer_id = new org.telegram.tgnet.TLRPC.TL_peerUser();
            message.peer_id.user_id = 1002;
            message.from_id = message.peer_id;
            message.date = seeded.date;
            message.message = text;
            message.summary_from_language = "de";
            message.summarizedOpen = true;
            com.lanmerex.language.TranslationManager.instanceFor(0).dialogsTranslate.translateMessage(new org.telegram.messenger.MessageObject(0, message, false, false), true, false);
            assertTrue(waitFor(() -> message.summaryText != null));
            assertEquals("Am Samstag fahren wir mit dem Zug an den See.", message.summaryText.text);
            assertTrue(message.summarizedOpen);
        } finally {
            SettingsScreensTestUtil.restoreServer();
            activity.getActionBarLayout().removeAllFragments();
        }
    }

    /** Serves the seed with message 99 of Bea's chat added (a new seed message would shift the ids other tests read). */
    private static void serveWithBeaMessage(MessengerServer.AccountSeed.SeedMessage message) {
        MessengerServer.AccountSeed seed = MessengerServer.AccountSeed.load();
        message.peer = "user:1002";
        message.id = 99;
        message.from = 1002;
        message.date = 1765800600;
        seed.messages.add(message);
        ConnectionsManager.setRequestHandler(new MessengerServer(seed));
    }

    private static TextView actionOf(View bubble) {
        ViewGroup row = (ViewGroup) bubble.getParent();
        return (TextView) row.getChildAt(1);
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int a = 0; a < 500; a++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10); // the stand-ins answer on other threads
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static View findStarting(View view, String prefix) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int a = 0; a < group.getChildCount(); a++) {
                View found = findStarting(group.getChildAt(a), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        View found = findStarting(view, text);
        return found != null && text.contentEquals(((TextView) found).getText()) ? found : null;
    }
}

package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.find;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * "@helper_bot query" typed in a chat shows the inline bot's results over the composer; a tapped
 * result is sent (InlineResultSendTask) and the chat shows it, sent via the bot, with the composer empty.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInlineResultsTest {

    @Test
    public void typedInlineQueryShowsResultsAndATapSendsOne() throws Exception {
        backend.server.BackendServer.start();
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        try {
            ChatActivity chat = ChatActivity.of(1002L);
            activity.presentFragment(chat);
            assertTrue(waitFor(() -> !chat.messages.isEmpty()));
            View root = chat.getFragmentView();
            EditText field = find(root, EditText.class);
            field.setText("@helper_bot see you soon");
            assertTrue(waitFor(() -> findText(chat.mentionContainer, "Reversed\nsoon you see") != null));
            findText(chat.mentionContainer, "Reversed\nsoon you see").performClick();
            assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> "soon you see".contentEquals(m.messageText) && m.messageOwner.via_bot_id == 1005L)));
            assertEquals("", field.getText().toString());
            assertEquals(View.GONE, chat.mentionContainer.getVisibility());
        } finally {
            activity.getActionBarLayout().removeAllFragments();
            SettingsScreensTestUtil.restoreServer();
        }
    }

    /** A switch-inline button (the bot's message in Readers' corner): the chat picked for it opens with "@helper_bot briefing" and the bot's results. */
    @Test
    public void switchInlineButtonPutsItsQueryInThePickedChat() throws Exception {
        backend.server.BackendServer.start();
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        try {
            ChatActivity group = ChatActivity.of(-3004L);
            activity.presentFragment(group);
            assertTrue(waitFor(() -> findText(group.getFragmentView(), "Share briefing") != null));
            findText(group.getFragmentView(), "Share briefing").performClick();
            ((DialogsActivity) activity.getLastFragment()).didSelectDialog(1002L);
            ChatActivity chat = (ChatActivity) activity.getLastFragment();
            assertEquals(1002L, chat.getDialogId());
            assertEquals("@helper_bot briefing", find(chat.getFragmentView(), EditText.class).getText().toString());
            assertTrue(waitFor(() -> findText(chat.mentionContainer, "Capitals\nBRIEFING") != null));
        } finally {
            activity.getActionBarLayout().removeAllFragments();
            SettingsScreensTestUtil.restoreServer();
        }
    }
}

package org.telegram.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.find;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Send held in a chat opens the schedule picker; its button sends the text with a schedule date
 * (at least five seconds on): the server keeps it as scheduled, and once it sends it the chat shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScheduleTest {

    private static void collect(View view, ArrayList<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static boolean holds(TLRPC.messages_Messages res, String text) {
        return res.messages.stream().anyMatch(m -> text.equals(m.message));
    }

    @Test
    public void heldSendSchedulesTheTextAndTheChatShowsItOnceSent() throws Exception {
        backend.server.BackendServer.start();
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        try {
            ChatActivity chat = ChatActivity.of(1002L);
            activity.presentFragment(chat);
            assertTrue(waitFor(() -> !chat.messages.isEmpty()));
            View root = chat.getFragmentView();
            find(root, EditText.class).setText("See you at noon");
            assertTrue(findText(root, "Send").performLongClick());
            ArrayList<View> views = new ArrayList<>();
            collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
            // The wheels set to the minute now running: a moment already begun, so the picker takes five seconds on.
            Calendar now = Calendar.getInstance();
            ArrayList<NumberPicker> wheels = new ArrayList<>();
            TextView button = null;
            for (View v : views) {
                if (v instanceof NumberPicker) {
                    wheels.add((NumberPicker) v);
                } else if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("Send on ")) {
                    button = (TextView) v;
                }
            }
            wheels.get(1).setValue(now.get(Calendar.HOUR_OF_DAY));
            wheels.get(2).setValue(now.get(Calendar.MINUTE));
            button.performClick();
            SettingsScreensTestUtil.idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            MessagesController controller = MessagesController.getInstance(0);
            TLRPC.TL_messages_getScheduledMessages scheduled = new TLRPC.TL_messages_getScheduledMessages();
            scheduled.peer = controller.getInputPeer(1002L);
            assertTrue(holds((TLRPC.messages_Messages) server.handleRequest(0, scheduled), "See you at noon"));
            assertFalse(chat.messages.stream().anyMatch(m -> "See you at noon".contentEquals(m.messageText)));

            boolean shown = false;
            for (int i = 0; i < 4 && !shown; i++) {
                shown = waitFor(() -> chat.messages.stream().anyMatch(m -> "See you at noon".contentEquals(m.messageText)));
            }
            assertTrue(shown);
            assertFalse(holds((TLRPC.messages_Messages) server.handleRequest(0, scheduled), "See you at noon"));
        } finally {
            activity.getActionBarLayout().removeAllFragments();
            SettingsScreensTestUtil.restoreServer();
        }
    }
}

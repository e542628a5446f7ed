package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.ChatThemeBottomSheet;

/** The chat menu's Chat themes lists the account's themes; a pick is the chat's theme on the server, in the open chat and when it is opened again. */
@RunWith(RobolectricTestRunner.class)
public class ChatThemeBottomSheetTest {

    private LaunchActivity activity;

    @After
    public void tearDown() {
        if (activity != null) {
            activity.getActionBarLayout().removeAllFragments();
        }
        SettingsScreensTestUtil.restoreServer();
    }

    private ChatThemeBottomSheet openSheet(ChatActivity chat) {
        chat.getActionBar().getActionBarMenuOnItemClick().onItemClick(27);
        ChatThemeBottomSheet sheet = (ChatThemeBottomSheet) chat.getVisibleDialog();
        assertTrue(waitFor(() -> sheet.items.size() == 4));
        return sheet;
    }

    @Test
    public void pickedThemeIsTheChatsOnServerAndScreen() {
        MessengerServer server = SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = ChatActivity.of(1002L);
        activity.presentFragment(chat);
        ChatThemeBottomSheet sheet = openSheet(chat);
        assertTrue(sheet.items.get(0).isSelected);
        findText(sheet.getWindow().getDecorView(), "\ud83c\udf0a Harbour").performClick();
        assertTrue(waitFor(() -> !sheet.isShowing()));
        assertEquals("\ud83c\udf0a", server.chatThemeEmoticons.get("user:1002"));
        assertEquals("Harbour", chat.themeDelegate.chatTheme.title);

        // opened again, the chat has its theme and the sheet marks it; Reset to default drops it
        chat.finishFragment();
        ChatActivity reopened = ChatActivity.of(1002L);
        activity.presentFragment(reopened);
        assertTrue(waitFor(() -> reopened.themeDelegate.chatTheme != null && "Harbour".equals(reopened.themeDelegate.chatTheme.title)));
        ChatThemeBottomSheet again = openSheet(reopened);
        assertTrue(again.items.get(2).isSelected);
        findText(again.getWindow().getDecorView(), "Reset to default").performClick();
        assertTrue(waitFor(() -> !again.isShowing()));
        assertTrue(server.chatThemeEmoticons.isEmpty());
        assertEquals(null, reopened.themeDelegate.chatTheme);
    }
}

package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.ui.SettingsScreensTestUtil.find;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationsController;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BottomSheet;

/**
 * The chat's header menu and its selection mode, through the taps' handler ChatHeaderMenuHandler: mute,
 * search in the chat, clear history, delete the chat, report, a
 * home-screen shortcut that opens the chat, the group bot's pages with the user's role, and the selection's Download.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHeaderMenuTest {

    private MessengerServer server;
    private LaunchActivity activity;
    private final MessagesController controller = MessagesController.getInstance(0);

    @Before
    public void setUp() throws Exception {
        backend.server.BackendServer.start();
        server = SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // open chats would go on hearing later tests' notifications
        activity.getActionBarLayout().removeAllFragments();
        NotificationsController.getInstance(0).muteDialog(1002L, 0, false);
        SettingsScreensTestUtil.restoreServer();
        controller.loadDialogs(0, 0, 100, false);
        SettingsScreensTestUtil.idle();
    }

    private ChatActivity open(long dialogId, String text) {
        ChatActivity chat = ChatActivity.of(dialogId);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> m.messageText != null && text.contentEquals(m.messageText))));
        return chat;
    }

    private static void tap(ChatActivity chat, int id) {
        chat.getActionBar().getActionBarMenuOnItemClick().onItemClick(id);
        SettingsScreensTestUtil.idle();
    }

    private static void confirm(ChatActivity chat) {
        ((AlertDialog) chat.getVisibleDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private int historySize(long dialogId) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = controller.getInputPeer(dialogId);
        req.limit = 100;
        return ((TLRPC.messages_Messages) server.handleRequest(0, req)).messages.size();
    }

    @Test
    public void muteThenSearchInChat() {
        ChatActivity chat = open(1002L, "Hi Alex! Are you coming on Saturday?");
        tap(chat, 18);
        assertTrue(controller.isDialogMuted(1002L, 0));
        tap(chat, 18);
        assertFalse(controller.isDialogMuted(1002L, 0));

        tap(chat, 40);
        find(chat.getActionBar(), EditText.class).setText("saturday");
        assertTrue(waitFor(() -> findText(chat.getFragmentView(), "1 of 1") != null));
        assertEquals("Hi Alex! Are you coming on Saturday?", MediaDataController.getInstance(0).searchResultMessages.get(0).messageText.toString());
    }

    @Test
    public void clearHistoryThenDeleteChat() {
        ChatActivity chat = open(1002L, "Hi Alex! Are you coming on Saturday?");
        assertTrue(waitFor(() -> controller.dialogMessage.get(1002L) != null));
        tap(chat, 15);
        confirm(chat);
        assertTrue(waitFor(() -> chat.messages.isEmpty() && historySize(1002L) == 0));
        // the chat list's row shows no last message any more
        assertTrue(controller.dialogMessage.get(1002L) == null && controller.getDialog(1002L) != null);

        ChatActivity other = open(1003L, "The report is ready, see https://example.org/report");
        assertNotNull(controller.getDialog(1003L));
        tap(other, 16);
        confirm(other);
        assertTrue(waitFor(() -> controller.getDialog(1003L) == null && historySize(1003L) == 0));
        assertTrue(other.isFinishing() || other.getParentLayout() == null);
    }

    @Test
    public void reportSendsTheReason() {
        ChatActivity chat = open(1002L, "Hi Alex! Are you coming on Saturday?");
        tap(chat, 21);
        BottomSheet sheet = (BottomSheet) chat.getVisibleDialog();
        findText(sheet.getWindow().getDecorView(), "Spam").performClick();
        assertTrue(waitFor(() -> server.reports.contains("user:1002 TL_inputReportReasonSpam")));
        // the answer's bulletin shows while the chat is still open
        assertTrue(waitFor(() -> org.telegram.ui.Components.Bulletin.getVisibleBulletin() != null));
    }

    @Test
    public void shortcutOpensTheChat() {
        ChatActivity chat = open(1002L, "Hi Alex! Are you coming on Saturday?");
        tap(chat, 10069);
        android.content.pm.ShortcutManager shortcuts = activity.getSystemService(android.content.pm.ShortcutManager.class);
        android.content.pm.ShortcutInfo shortcut = shortcuts.getPinnedShortcuts().stream().filter(s -> "sdid_1002".equals(s.getId())).findFirst().orElse(null);
        assertNotNull(shortcut);
        chat.finishFragment();
        SettingsScreensTestUtil.idle();
        activity.onNewIntent(new Intent(shortcut.getIntent()));
        SettingsScreensTestUtil.idle();
        ChatActivity opened = (ChatActivity) activity.getLastFragment();
        assertEquals(1002L, opened.getDialogId());
    }

    @Test
    public void botPagesOpenWithTheUsersRole() {
        ChatActivity chat = open(-2001L, "I booked the tickets");
        assertEquals(0, chat.groupRole());
        tap(chat, 10074);
        assertTrue(waitFor(() -> {
            Intent started = shadowOf(activity).peekNextStartedActivity();
            // the app's own web page (WebActivity) opens it
            String url = started == null ? null : started.getStringExtra("url");
            return url != null && url.startsWith("https://app.botweb.example/guide?admin_stat=0");
        }));
    }

    @Test
    public void deleteChatForBothPassesTheTick() {
        ChatActivity chat = open(1003L, "The report is ready, see https://example.org/report");
        Object[] forBoth = new Object[1];
        org.telegram.messenger.NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> forBoth[0] = args[3];
        org.telegram.messenger.NotificationCenter center = org.telegram.messenger.NotificationCenter.getInstance(0);
        center.addObserver(observer, org.telegram.messenger.NotificationCenter.needDeleteDialog);
        tap(chat, 16);
        find(((AlertDialog) chat.getVisibleDialog()).getWindow().getDecorView(), android.widget.CheckBox.class).performClick();
        confirm(chat);
        center.removeObserver(observer, org.telegram.messenger.NotificationCenter.needDeleteDialog);
        assertEquals(Boolean.TRUE, forBoth[0]);
    }

    /** The selection's Copy puts the picked messages' text on the clipboard and ends the selection. */
    @Test
    public void selectionCopyPutsTheTextOnTheClipboard() {
        ChatActivity chat = open(1002L, "Hi Alex! Are you coming on Saturday?");
        findText(chat.getFragmentView(), "Hi Alex! Are you coming on Saturday?").performLongClick();
        findText(((AlertDialog) chat.getVisibleDialog()).getWindow().getDecorView(), "Select").performClick();
        // Back ends a selection: a later one starts empty
        activity.onBackPressed();
        assertEquals(0, chat.getSelectedMessagesIds()[0].size());
        assertTrue(activity.getLastFragment() == chat);
        findText(chat.getFragmentView(), "Hi Alex! Are you coming on Saturday?").performLongClick();
        findText(((AlertDialog) chat.getVisibleDialog()).getWindow().getDecorView(), "Select").performClick();
        tap(chat, 10);
        android.content.ClipboardManager clipboard = activity.getSystemService(android.content.ClipboardManager.class);
        assertEquals("Hi Alex! Are you coming on Saturday?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(chat.getActionBar().isActionModeShowed());
    }

    /** The selection bar's items lie beside its back button: a tap where Copy is drawn copies, and the chat stays. */
    @Test
    public void selectionBarsCopyTakesATapWhereItIsDrawn() {
        ChatActivity chat = open(1002L, "Hi Alex! Are you coming on Saturday?");
        findText(chat.getFragmentView(), "Hi Alex! Are you coming on Saturday?").performLongClick();
        findText(((AlertDialog) chat.getVisibleDialog()).getWindow().getDecorView(), "Select").performClick();
        SettingsScreensTestUtil.idle();
        View copy = chat.getActionBar().getActionMode().getItem(10);
        int[] bar = new int[2];
        int[] item = new int[2];
        chat.getActionBar().getLocationInWindow(bar);
        copy.getLocationInWindow(item);
        float x = item[0] - bar[0] + copy.getWidth() / 2f;
        float y = item[1] - bar[1] + copy.getHeight() / 2f;
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            chat.getActionBar().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        SettingsScreensTestUtil.idle();
        android.content.ClipboardManager clipboard = activity.getSystemService(android.content.ClipboardManager.class);
        assertEquals("Hi Alex! Are you coming on Saturday?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(activity.getLastFragment() == chat);
    }

    /** The selection's Download asks for the folder (the settings ask each time at first), then loads the file. */
    @Test
    public void selectedFileIsDownloaded() {
        ChatActivity chat = open(-3001L, "Harbour webcam at sunrise");
        org.telegram.messenger.MessageObject video = chat.messages.stream()
                .filter(m -> "Harbour webcam at sunrise".contentEquals(m.messageText)).findFirst().get();
        chat.getSelectedMessagesIds()[0].put(video.getId(), video);
        tap(chat, 25);
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof app.ui2.PathSelectDialog && ask.isShowing());
        ask.findViewById(org.telegram.messenger.R.id.dialog_btn_confirm).performClick();
        assertTrue(waitFor(() -> com.lanmerex.download.DownloadManager.Companion.getInstance().isMessageDownloaded(video)));
    }
}

package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.Components.poll.PollSendParams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The chat's sends that run as tasks: picked photos (an album goes out in the order picked, the
 * caption with the first), a new poll (and a poll with one option refused), and text sends that
 * failed before, sent again in order at the next check.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTasksTest {

    private static final long BEA = 1002L;

    private static ArrayList<TLRPC.Message> history(MessengerServer server, long dialogId) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(UserConfig.selectedAccount).getInputPeer(dialogId);
        req.limit = 50;
        return ((TLRPC.messages_Messages) server.handleRequest(0, req)).messages;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String png(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void pickedPhotosGoOutInOrderWithTheCaptionOnTheFirst() throws Exception {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        int before = history(server, BEA).size();
        ArrayList<SendMessagesHelper.SendingMediaInfo> picked = new ArrayList<>();
        for (int width : new int[]{40, 60}) {
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.path = png(width, 30);
            picked.add(info);
        }
        SendMessagesHelper.prepareSendingMedia(AccountInstance.getInstance(UserConfig.selectedAccount), picked, BEA, null, null, "Beach", true, 0);
        await(() -> history(server, BEA).size() >= before + 2);

        ArrayList<TLRPC.Message> chat = history(server, BEA);
        assertEquals(before + 2, chat.size());
        // newest first: the second picture, without the caption
        assertEquals(60, chat.get(0).media.photo.sizes.get(0).w);
        assertEquals("", chat.get(0).message);
        assertEquals(40, chat.get(1).media.photo.sizes.get(0).w);
        assertEquals("Beach", chat.get(1).message);
    }

    @Test
    public void albumGoesOnPastAFileThatCannotBeRead() throws Exception {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        int before = history(server, BEA).size();
        ArrayList<SendMessagesHelper.SendingMediaInfo> picked = new ArrayList<>();
        for (String path : new String[]{new File(png(40, 30) + ".gone").getPath(), png(60, 30)}) {
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.path = path;
            picked.add(info);
        }
        SendMessagesHelper.prepareSendingMedia(AccountInstance.getInstance(UserConfig.selectedAccount), picked, BEA, null, null, null, true, 0);
        await(() -> history(server, BEA).size() > before);

        ArrayList<TLRPC.Message> chat = history(server, BEA);
        assertEquals(before + 1, chat.size());
        assertEquals(60, chat.get(0).media.photo.sizes.get(0).w);
    }

    @Test
    public void pollIsSentAndOneOptionPollIsRefused() throws Exception {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        AccountInstance account = AccountInstance.getInstance(UserConfig.selectedAccount);
        int before = history(server, BEA).size();
        boolean[] sent = new boolean[1];
        new PollSendTask(new PollSendParams(), new ArrayList<>(Arrays.asList("Tea", "Coffee")), BEA, account, "Which one?", false, null, null, null, null,
                false, 0, 0, null, null, 0, 0, false, 0, () -> sent[0] = true).run();
        await(() -> sent[0]);
        TLRPC.Message poll = history(server, BEA).get(0);
        assertTrue(poll.media instanceof TLRPC.TL_messageMediaPoll);
        TLRPC.Poll sentPoll = ((TLRPC.TL_messageMediaPoll) poll.media).poll;
        assertEquals("Which one?", sentPoll.question.text);
        assertEquals("Coffee", sentPoll.answers.get(1).text.text);

        Object[] error = new Object[1];
        NotificationCenter.NotificationCenterDelegate observer = (id, acc, args) -> error[0] = args[2];
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(observer, NotificationCenter.messageSendError);
        try {
            new PollSendTask(new PollSendParams(), new ArrayList<>(Arrays.asList("Only")), BEA, account, "Alone?", false, null, null, null, null,
                    false, 0, 0, null, null, 0, 0, false, 0, null).run();
            await(() -> error[0] != null);
        } finally {
            NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(observer, NotificationCenter.messageSendError);
        }
        assertEquals("POLL_ANSWERS_INVALID", ((TLRPC.TL_error) error[0]).text);
        assertEquals(before + 1, history(server, BEA).size());
    }

    @Test
    public void unsentTextsAreSentAgainInOrder() throws Exception {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        // an account without a signed-in user: the app's start checks only the others' unsent texts, in the background
        int account = 3;
        ApplicationLoader.applicationContext.getSharedPreferences("unsent" + account, android.content.Context.MODE_PRIVATE).edit()
                .putString("messages", "[{\"peer\":1002,\"message\":\"first\",\"notify\":true},{\"peer\":1002,\"message\":\"second\",\"notify\":false}]").commit();
        int before = history(server, BEA).size();
        SendMessagesHelper.getInstance(account).checkUnsentMessages();
        await(() -> history(server, BEA).size() >= before + 2);

        ArrayList<TLRPC.Message> chat = history(server, BEA);
        assertEquals("second", chat.get(0).message);
        assertTrue(chat.get(0).silent);
        assertEquals("first", chat.get(1).message);
    }
}

package org.telegram.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Markdown entities, hints and shared media as MediaDataController builds them. */
@RunWith(RobolectricTestRunner.class)
public class MediaDataControllerTest {

    @Before
    public void freshServer() {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
    }

    @Test
    public void markdownBecomesEntitiesCountedInTheTextLeft() {
        CharSequence[] text = {"say **hi __there__** and `x**y**` ~~no~~ ||secret|| **open"};
        ArrayList<TLRPC.MessageEntity> entities = new MediaDataController(1).getEntities(text, false);
        String left = text[0].toString();
        assertEquals("say hi there and x**y** ~~no~~ secret **open", left);
        assertEquals(4, entities.size());
        assertTrue(entities.get(0) instanceof TLRPC.TL_messageEntityBold);
        assertEquals("hi there", left.substring(entities.get(0).offset, entities.get(0).offset + entities.get(0).length));
        assertTrue(entities.get(1) instanceof TLRPC.TL_messageEntityItalic);
        assertEquals("there", left.substring(entities.get(1).offset, entities.get(1).offset + entities.get(1).length));
        assertTrue(entities.get(2) instanceof TLRPC.TL_messageEntityCode);
        assertEquals("x**y**", left.substring(entities.get(2).offset, entities.get(2).offset + entities.get(2).length));
        assertTrue(entities.get(3) instanceof TLRPC.TL_messageEntitySpoiler);
    }

    @Test
    public void hintsRankTheBusiestChatsAndMediaPagesKeepToTheirKind() throws Exception {
        MediaDataController controller = new MediaDataController(1);
        NotificationCenter center = NotificationCenter.getInstance(1);
        controller.loadHints(false);
        long end = System.nanoTime() + 5_000_000_000L;
        while (!controller.loaded && System.nanoTime() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Bea's chat holds two messages, Chen's and the support account's one each.
        assertEquals(3, controller.hints.size());
        assertEquals(1002, controller.hints.get(0).peer.user_id);

        AtomicReference<Object[]> page = new AtomicReference<>();
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> page.set(args);
        center.addObserver(observer, NotificationCenter.mediaDidLoad);
        controller.loadMedia(1003, 20, 0, 0, MediaDataController.MEDIA_URL, 0, 0, 77, 0, null, null);
        while (page.get() == null && System.nanoTime() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        center.removeObserver(observer, NotificationCenter.mediaDidLoad);
        Object[] args = page.get();
        @SuppressWarnings("unchecked")
        ArrayList<MessageObject> links = (ArrayList<MessageObject>) args[2];
        assertEquals(1, links.size());
        assertEquals(3, links.get(0).getId());
        assertEquals(77, args[3]);
        assertEquals(true, args[5]);
    }

    @Test
    public void inChatSearchStepsThroughResultsNewestFirst() throws Exception {
        MediaDataController controller = new MediaDataController(1);
        ArrayList<Integer> shown = new ArrayList<>();
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> shown.add((Integer) args[1]);
        NotificationCenter.getInstance(1).addObserver(observer, NotificationCenter.chatSearchResultsAvailable);
        int[] directions = {0, 1, 1, 2};
        for (int direction : directions) {
            int before = shown.size();
            controller.searchMessagesInChat("e", 1002, 0, 5, direction, 0, null, null);
            long end = System.nanoTime() + 5_000_000_000L;
            while (shown.size() == before && System.nanoTime() < end) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
        }
        NotificationCenter.getInstance(1).removeObserver(observer, NotificationCenter.chatSearchResultsAvailable);
        // Three of Bea's messages hold an "e" (the voice message has no text): the newest first, then
        // the older ones down to the last, then one step back.
        assertEquals(java.util.Arrays.asList(7, 2, 1, 2), shown);
    }

    @Test
    public void installedStickerSetsLoadOneByOneAndOfferTheirWavingHandsToGreet() throws Exception {
        MediaDataController controller = new MediaDataController(1);
        AtomicReference<Object[]> loaded = new AtomicReference<>();
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> loaded.set(args);
        NotificationCenter.getInstance(1).addObserver(observer, NotificationCenter.stickersDidLoad);
        controller.loadStickers(MediaDataController.TYPE_IMAGE);
        long end = System.nanoTime() + 15_000_000_000L;
        while (loaded.get() == null && System.nanoTime() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        NotificationCenter.getInstance(1).removeObserver(observer, NotificationCenter.stickersDidLoad);
        assertEquals(MediaDataController.TYPE_IMAGE, loaded.get()[0]);
        TLRPC.TL_messages_stickerSet hello = controller.getStickerSetByName("HelloFriends");
        assertEquals("Hello Friends", hello.set.title);
        assertEquals(3, hello.documents.size());
        assertEquals(2, controller.getStickerSetByName("catsanddogs").documents.size());
        // The seed's two waving hands, one in each set, and no other sticker.
        java.util.HashSet<Long> greetings = new java.util.HashSet<>();
        for (int i = 0; i < 60; i++) {
            greetings.add(controller.getGreetingsSticker().id);
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(7001001L, 7002002L)), greetings);
    }
}

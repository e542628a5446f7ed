package com.lanmerex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * A chat's document downloads through the queue from the messenger stand-in into the saved files
 * (download_info, state 1, its path) and counts in the drawer's summary, and deleting it removes both
 * the file and the record.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final ExecutorService io = Executors.newSingleThreadExecutor();

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    private <T> T db(Callable<T> query) throws Exception {
        return io.submit(query).get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The messenger stand-in, now the one answering, and its channel's text document (880001). */
    static TLRPC.Message channelDocument() {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        return channelDocument(server, 3002, 880001);
    }

    /** The message of the server's channel that holds the document. */
    static TLRPC.Message channelDocument(MessengerServer server, long channelId, long documentId) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = new TLRPC.TL_inputPeerChannel();
        req.peer.channel_id = channelId;
        req.limit = 10;
        TLRPC.Message owner = null;
        for (TLRPC.Message m : ((TLRPC.messages_Messages) server.handleRequest(0, req)).messages) {
            if (MessageObject.getMedia(m) != null && MessageObject.getMedia(m).document != null && MessageObject.getMedia(m).document.id == documentId) {
                owner = m;
            }
        }
        return owner;
    }

    @Test
    public void chatDocumentIsQueuedDownloadedAndDeleted() throws Exception {
        MessageObject message = new MessageObject(0, channelDocument(), false);

        DownloadManager manager = DownloadManager.getInstance(0);
        DownloadInfoDao dao = manager.getDownloadInfoDao();
        int[] successes = {0};
        // the registry holds listeners weakly: the test keeps its own
        DownloadManager.GlobalDownloadListener listener = new DownloadManager.GlobalDownloadListener() {
            @Override
            public void onDownloadSuccess(DownloadInfo info) {
                successes[0]++;
            }
        };
        manager.registerGlobalListener(listener);
        manager.startDownload(message, "secretFolder", false);
        assertTrue(manager.isMessagePendingDownload(message));
        await(() -> {
            try {
                DownloadInfo info = db(() -> dao.queryByDocumentId(880001));
                return info != null && info.getState() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<DownloadInfo> saved = db(dao::getDownloadedList);
        assertEquals(1, saved.size());
        DownloadInfo info = saved.get(0);
        assertEquals("Planting calendar.txt", info.getFileName());
        assertEquals("text/plain", info.getFileMime());
        assertEquals(5, info.mediaType(false));
        File file = new File(info.getFilePath());
        // in the folder it was downloaded for
        assertEquals(manager.getAppDownloadDir(), file.getParentFile());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("Planting calendar of the Gardeners group"));
        assertFalse(manager.isMessagePendingDownload(message));
        assertTrue(db(dao::getUnDownloadList).isEmpty());

        // the drawer's summary (other tests' records may be stored too): finished, then paused by the user
        assertEquals(1, successes[0]);
        // the downloads page lists the finished file
        assertTrue(manager.getFinishedList().contains(info));
        // the page opening reads the records again: the record keeps the folder it was downloaded for
        DownloadInfo loaded = manager.getFinishedList().get(manager.getFinishedList().indexOf(info));
        manager.startDownloading();
        await(() -> manager.getFinishedList().get(Math.max(0, manager.getFinishedList().indexOf(info))) != loaded);
        assertEquals("secretFolder", manager.getFinishedList().get(manager.getFinishedList().indexOf(info)).getPrivateFlag());
        assertTrue(manager.getAllFinishDownload().contains(info));
        assertFalse(manager.getAllUnDownload().contains(info));
        int pausedBefore = manager.getPauseCount();
        info.setState(0);
        db(() -> {
            dao.update(info);
            return null;
        });
        assertFalse(manager.getAllFinishDownload().contains(info));
        assertTrue(manager.getAllUnDownload().contains(info));
        assertEquals(pausedBefore + 1, manager.getPauseCount());
        manager.unregisterGlobalListener(listener);

        manager.deleteDownload(info);
        await(() -> !file.exists());
        // the chat's loaded copy goes too, so the message can be downloaded again
        await(() -> !manager.isMessageDownloaded(message));
        await(() -> {
            try {
                return db(() -> dao.queryByDocumentId(880001)) == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNull(db(() -> dao.queryByDocumentId(880001)));
        await(() -> !manager.getFinishedList().contains(info));
    }
}

package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.lanmerex.download.DownloadInfo;
import com.lanmerex.download.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import lanmerex.prefs.LanmerexPrefs;

/**
 * The chat selection's Download while the settings ask each time: the folder dialog asks, its
 * Confirm queues the files to the folder picked and, with "don't ask again" ticked, stores the
 * choice so the next download asks no more.
 */
@RunWith(RobolectricTestRunner.class)
public class PathSelectDialogTest {

    private final DownloadManager manager = DownloadManager.getInstance(0);

    @After
    public void restore() throws InterruptedException {
        manager.pauseAll();
        Thread cleanup = new Thread(() -> {
            manager.getDownloadInfoDao().deleteByDocumentId(970101);
            manager.getDownloadInfoDao().deleteByDocumentId(970102);
        });
        cleanup.start();
        cleanup.join();
    }

    private static List<MessageObject> document(long id, int messageId) {
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.id = id;
        document.dc_id = 1;
        document.size = 4096;
        document.mime_type = "application/pdf";
        document.file_name = "notes" + id + ".pdf";
        TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
        media.document = document;
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = messageId;
        message.peer_id = new TLRPC.TL_peerUser();
        message.peer_id.user_id = 1002;
        message.media = media;
        return Collections.singletonList(new MessageObject(0, message, false));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void askedFolderTakesTheDownloadAndDontAskAgainSticks() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        DownloadInfo[] started = {null};
        DownloadManager.GlobalDownloadListener listener = new DownloadManager.GlobalDownloadListener() {
            @Override
            public void onNewDownload(DownloadInfo info) {
                started[0] = info;
            }
        };
        manager.registerGlobalListener(listener);
        try {
            manager.downloadMessages(document(970101, 701));
            ShadowLooper.idleMainLooper();
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask instanceof PathSelectDialog && ask.isShowing());
            assertEquals(null, started[0]);

            ask.findViewById(R.id.cl_secret_check).performClick();
            ask.findViewById(R.id.ll_no_ask).performClick();
            ask.findViewById(R.id.dialog_btn_confirm).performClick();
            assertFalse(ask.isShowing());
            await(() -> started[0] != null);
            assertEquals("secretFolder", started[0].getPrivateFlag());
            assertTrue(LanmerexPrefs.INSTANCE.getBooleanPref("no_ask", false));
            assertEquals("secretFolder", LanmerexPrefs.INSTANCE.getStringPref("downloadPathType", "publicFolder"));

            started[0] = null;
            manager.downloadMessages(document(970102, 702));
            await(() -> started[0] != null);
            assertEquals(ask, ShadowDialog.getLatestDialog());
            assertEquals("secretFolder", started[0].getPrivateFlag());
        } finally {
            manager.unregisterGlobalListener(listener);
        }
    }
}

package com.lanmerex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanmerex.setting.LanmerexSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.DownloadPathSettingActivity;
import org.telegram.ui.LaunchActivity;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import lanmerex.prefs.LanmerexPrefs;

/**
 * The download settings: choosing the secret folder makes the next downloads go there, and the
 * "go on over mobile data" switch is the one the download resume at start reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadPathSettingActivityTest {

    @After
    public void restore() throws InterruptedException {
        DownloadManager manager = DownloadManager.getInstance(0);
        manager.pauseAll();
        // this test's record goes too, so later tests find no unfinished download of it (Room: off the main thread)
        Thread cleanup = new Thread(() -> manager.getDownloadInfoDao().deleteByDocumentId(970001));
        cleanup.start();
        cleanup.join();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void secretFolderAndMobileDataSwitchRuleTheQueue() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DownloadPathSettingActivity screen = new DownloadPathSettingActivity();
        activity.presentFragment(screen);
        ShadowLooper.idleMainLooper();
        View root = screen.getFragmentView();

        root.findViewById(R.id.rl_secret_folder).performClick();
        assertTrue(LanmerexPrefs.INSTANCE.getBooleanPref("no_ask", false));
        assertEquals("secretFolder", LanmerexPrefs.INSTANCE.getStringPref("downloadPathType", "publicFolder"));
        // The tips sheet names the folder the settings chose.
        assertEquals(DownloadManager.getInstance(0).getAppDownloadDir().getAbsolutePath(), DownloadManager.getInstance(0).getDestFileDir());

        assertFalse(LanmerexSettings.Companion.getInstance().getNetContinueDownload());
        root.findViewById(R.id.net_download_continue).performClick();
        assertTrue(LanmerexSettings.Companion.getInstance().getNetContinueDownload());

        TLRPC.TL_document document = new TLRPC.TL_document();
        document.id = 970001;
        document.dc_id = 1;
        document.size = 4096;
        document.mime_type = "application/pdf";
        document.file_name = "minutes.pdf";
        TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
        media.document = document;
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 700;
        message.peer_id = new TLRPC.TL_peerUser();
        message.peer_id.user_id = 1002;
        message.media = media;
        DownloadManager manager = DownloadManager.getInstance(0);
        DownloadInfo[] started = {null};
        DownloadManager.GlobalDownloadListener listener = new DownloadManager.GlobalDownloadListener() {
            @Override
            public void onNewDownload(DownloadInfo info) {
                started[0] = info;
            }
        };
        manager.registerGlobalListener(listener);
        manager.downloadMessages(Collections.singletonList(new MessageObject(0, message, false)));

        await(() -> started[0] != null);
        assertEquals("secretFolder", started[0].getPrivateFlag());
        manager.unregisterGlobalListener(listener);
    }
}

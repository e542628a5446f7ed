package com.lanmerex.download;

import static org.junit.Assert.assertEquals;

import com.lanmerex.common.MainEntranceHelper;
import com.lanmerex.setting.LanmerexSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cache.format.MessageByteConverter;

/**
 * A download stopped while it ran (state 2, as when the app went to the background) goes on when
 * the app comes back, over mobile data once "go on over mobile data" is on; one the user paused (3) stays.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeDownloadHelperTest {
    private final ExecutorService io = Executors.newSingleThreadExecutor();
    private ActivityController<LaunchActivity> controller;

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    private <T> T db(Callable<T> query) throws Exception {
        return io.submit(query).get();
    }

    @After
    public void close() throws Exception {
        if (controller != null) {
            controller.get().getActionBarLayout().removeAllFragments();
            controller.pause().stop().destroy();
        }
        DownloadInfoDao dao = DownloadManager.getInstance(0).getDownloadInfoDao();
        db(() -> {
            dao.deleteByDocumentId(880001);
            return null;
        });
    }

    /** The record of the channel's document as an earlier run left it, in the given state. */
    static DownloadInfo stored(TLRPC.Message owner, int state) {
        MessageObject message = new MessageObject(0, owner, false);
        return new DownloadInfo(message.getDocument().id, "Planting calendar.txt", "", message.getSize(), "text/plain", 0,
                MessageByteConverter.INSTANCE.fromFileOwner(owner), 0, state, System.currentTimeMillis(), 0, owner.id, message.getDialogId());
    }

    /** The record's state once it finished or seconds passed after the app came to the front and the downloads page opened. */
    private int stateAfterResume(int storedState, int seconds) throws Exception {
        return stateAfterResume(storedState, seconds, true);
    }

    private int stateAfterResume(int storedState, int seconds, boolean goOnOverMobileData) throws Exception {
        TLRPC.Message owner = DownloadManagerTest.channelDocument();
        DownloadInfoDao dao = DownloadManager.getInstance(0).getDownloadInfoDao();
        DownloadInfo info = stored(owner, storedState);
        db(() -> {
            dao.insertOrUpdate(info);
            return null;
        });
        LanmerexSettings.Companion.getInstance().setNetContinueDownload(goOnOverMobileData);
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        controller.get().presentFragment(MainEntranceHelper.newDownloadActivity());
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (System.nanoTime() < end && db(() -> dao.queryByDocumentId(880001)).getState() != 1) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return db(() -> dao.queryByDocumentId(880001)).getState();
    }

    @Test
    public void stoppedDownloadGoesOnAtStart() throws Exception {
        assertEquals(1, stateAfterResume(2, 15));
    }

    @Test
    public void stoppedDownloadStaysWhileItsSwitchIsOff() throws Exception {
        assertEquals(2, stateAfterResume(2, 2, false));
    }

    @Test
    public void downloadPausedByTheUserStays() throws Exception {
        assertEquals(3, stateAfterResume(3, 2));
    }
}

package com.lanmerex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.ui2.DownloadTitleHolder;

import com.lanmerex.common.MainEntranceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Five chat files queued at once: three load (the server holds their parts back), two wait. The
 * download-queue screen lists the two waiting ones in order; dragging swaps them, a row's remove
 * button takes one out of the queue (paused by the user), and the queue's size line follows. Leaving the
 * queue pauses every download: the downloads page still lists them under "Downloading", and its
 * "Resume all" queues them again. After "Clear all" the empty state covers the size line.
 */
@RunWith(RobolectricTestRunner.class)
public class WaitDownloadFragmentTest {
    private final CountDownLatch release = new CountDownLatch(1);

    @After
    public void releaseFiles() {
        DownloadManager.getInstance(0).pauseAll();
        release.countDown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static MessageObject fileMessage(int id, String name) {
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.id = 990000 + id;
        document.access_hash = id;
        document.dc_id = 1;
        document.size = 2048L * id;
        document.mime_type = "application/pdf";
        document.file_name = name;
        TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
        media.document = document;
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 500 + id;
        message.date = 1_700_000_000 + id;
        message.peer_id = new TLRPC.TL_peerUser();
        message.peer_id.user_id = 1002;
        message.media = media;
        return new MessageObject(0, message, false);
    }

    private static List<String> shownNames(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.download_file_name);
            names.add(name == null ? "" : name.getText().toString());
        }
        return names;
    }

    /** Queues the files [from, to] while the server holds their parts back: three load, the rest wait. */
    private DownloadManager queueHeldFiles(int from, int to) throws InterruptedException {
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler((account, request) -> {
            if (request instanceof TLRPC.TL_upload_getFile) {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
            return server.handleRequest(account, request);
        });
        DownloadManager manager = DownloadManager.getInstance(0);
        for (int i = from; i <= to; i++) {
            manager.startDownload(fileMessage(i, "report" + i + ".pdf"), "publicFolder", false);
            final int queued = i - from + 1;
            await(() -> manager.getAllDownloading().size() == queued);
        }
        return manager;
    }

    @Test
    public void waitingFilesAreListedReorderedAndRemoved() throws Exception {
        DownloadManager manager = queueHeldFiles(1, 5);
        await(() -> manager.getWaitDownloadList().size() == 2);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WaitDownloadFragment screen = (WaitDownloadFragment) MainEntranceHelper.newWaitDownloadFragment();
        activity.presentFragment(screen);
        ShadowLooper.idleMainLooper();
        View root = screen.getFragmentView();
        RecyclerView list = root.findViewById(R.id.wait_download_recycler);
        TextView size = root.findViewById(R.id.wait_download_size);
        assertEquals(List.of("report4.pdf", "report5.pdf"), shownNames(list));
        assertEquals("2 files, 18 KB", size.getText().toString());

        screen.new ItemDragCallback().onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals(List.of("report5.pdf", "report4.pdf"), shownNames(list));
        assertEquals("report5.pdf", manager.getWaitDownloadList().get(0).getFileName());

        list.getChildAt(0).findViewById(R.id.label_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("report4.pdf"), shownNames(list));
        assertEquals(3, manager.getAllDownloading().size() - manager.getWaitDownloadList().size());
        assertEquals("1 files, 8 KB", size.getText().toString());
    }

    @Test
    public void clearAllLeavesTheEmptyStateOverTheSizeLine() throws Exception {
        DownloadManager manager = queueHeldFiles(10, 13);
        await(() -> manager.getWaitDownloadList().size() == 1);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WaitDownloadFragment screen = (WaitDownloadFragment) MainEntranceHelper.newWaitDownloadFragment();
        activity.presentFragment(screen);
        ShadowLooper.idleMainLooper();
        View root = screen.getFragmentView();
        TextView size = root.findViewById(R.id.wait_download_size);
        assertEquals("1 files, 26 KB", size.getText().toString());

        root.findViewById(R.id.clear_all).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(manager.getWaitDownloadList().isEmpty());
        assertEquals(View.VISIBLE, screen.getLoadingView().getVisibility());
        // the stale size line is not what shows where it stands: the empty state covers it
        root.getRootView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.getRootView().layout(0, 0, 1080, 2000);
        Rect line = new Rect();
        assertTrue(size.getGlobalVisibleRect(line));
        assertNotSame(size, topmostAt(root.getRootView(), line.centerX(), line.centerY()));
    }

    /** The view drawn on top at (x, y) of the window: the last shown child there, down the tree. */
    private static View topmostAt(View view, int x, int y) {
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View child = ((ViewGroup) view).getChildAt(i);
                Rect rect = new Rect();
                if (child.isShown() && child.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                    return topmostAt(child, x, y);
                }
            }
        }
        return view;
    }

    @Test
    public void leavingTheQueueKeepsThePausedFilesOnTheDownloadsPageToResume() throws Exception {
        DownloadManager manager = queueHeldFiles(6, 9);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment page = MainEntranceHelper.newDownloadActivity();
        activity.presentFragment(page);
        BaseFragment queue = MainEntranceHelper.newWaitDownloadFragment();
        activity.presentFragment(queue);
        ShadowLooper.idleMainLooper();
        // leaving the queue pauses every download: the page, reloaded, still lists them under Downloading
        queue.finishFragment();
        List<String> files = List.of("report6.pdf", "report7.pdf", "report8.pdf", "report9.pdf");
        await(() -> manager.getAllDownloading().isEmpty() && shownNames(DownloadFragmentTest.shownList(page.getFragmentView())).containsAll(files)
                && page.getFragmentView().findViewById(R.id.wait_download_list_group).getVisibility() == View.GONE);
        // the section's "Resume all" queues them again
        RecyclerView list = DownloadFragmentTest.shownList(page.getFragmentView());
        ((DownloadTitleHolder) list.getChildViewHolder(list.getChildAt(0))).getActionView().performClick();
        await(() -> files.stream().allMatch(f -> manager.getAllDownloading().stream().anyMatch(i -> i.getFileName().equals(f))));
    }
}

package com.lanmerex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.common.MainEntranceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.shadows.SoundFilePlayer;
import org.telegram.ui.Components.FragmentContextView;
import org.telegram.ui.LaunchActivity;

import app.download.ui2.DownloadTitleHolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The downloads page (IMainEntrance.newDownloadActivity): a running download is listed under the
 * "Downloading" header of the first tab, and tapping its row pauses it (the user's pause, state 0) and its start button resumes it;
 * a download finished in an earlier run is listed under "Downloaded", its header drawing the count and the
 * action beside the title. A running row's size follows the loaded parts, and a delete updates its header's count;
 * a tap on a downloaded recording on the Music tab plays it in the page's player bar. The "Downloading" header's
 * "Pause all" pauses the rows and turns to "Resume all".
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {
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
        document.id = 770000 + id;
        document.access_hash = id;
        document.dc_id = 1;
        document.size = 4096L;
        document.mime_type = "application/pdf";
        document.file_name = name;
        TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
        media.document = document;
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 700 + id;
        message.date = 1_700_000_000 + id;
        message.peer_id = new TLRPC.TL_peerUser();
        message.peer_id.user_id = 1002;
        message.media = media;
        return new MessageObject(0, message, false);
    }

    private static void collect(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    static RecyclerView shownList(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        ShadowLooper.idleMainLooper();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        List<View> lists = new ArrayList<>();
        collect(root, RecyclerView.class, lists);
        for (View list : lists) {
            if (list.getId() == R.id.download_recycler) {
                return (RecyclerView) list;
            }
        }
        throw new AssertionError("no download list shown");
    }

    /** Starts a download whose file parts wait until the test ends and opens the downloads page over it. */
    private RecyclerView pageOverRunningDownload() throws Exception {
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
        manager.startDownload(fileMessage(1, "minutes.pdf"), "publicFolder", false);
        await(() -> manager.getAllDownloading().size() == 1);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment page = MainEntranceHelper.newDownloadActivity();
        activity.presentFragment(page);
        ShadowLooper.idleMainLooper();
        return shownList(page.getFragmentView());
    }

    @Test
    public void runningDownloadIsListedAndTapPausesIt() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(0);
        RecyclerView list = pageOverRunningDownload();
        assertEquals(2, list.getChildCount());
        assertEquals("minutes.pdf", ((TextView) list.getChildAt(1).findViewById(R.id.download_file_name)).getText().toString());

        DownloadInfo info = manager.getAllDownloading().get(0);
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, manager.getAllDownloading().size());
        // paused by the user: not downloaded, so the row shows its start button, whose tap resumes it
        assertEquals(0, info.getState());
        View start = list.getChildAt(1).findViewById(R.id.download_file_icon);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        await(() -> manager.getAllDownloading().size() == 1);
    }

    @Test
    public void pauseAllTurnsTheHeaderToResumeAll() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(0);
        RecyclerView list = pageOverRunningDownload();
        DownloadTitleHolder header = (DownloadTitleHolder) list.getChildViewHolder(list.getChildAt(0));
        assertEquals("Pause all", header.getActionView().getText().toString());
        header.getActionView().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, manager.getAllDownloading().size());
        assertEquals("Resume all", header.getActionView().getText().toString());
        header.getActionView().performClick();
        await(() -> manager.getAllDownloading().size() == 1);
    }

    @Test
    public void runningDownloadRowShowsTheLoadedParts() throws Exception {
        MessengerServer.AccountSeed seed = MessengerServer.AccountSeed.load();
        seed.download_speed = 0;
        MessengerServer server = new MessengerServer(seed);
        // the first part (512 KB) comes at once, the next one waits
        ConnectionsManager.setRequestHandler((account, request) -> {
            if (request instanceof TLRPC.TL_upload_getFile && ((TLRPC.TL_upload_getFile) request).offset > 0) {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }
            return server.handleRequest(account, request);
        });
        // Readers' corner's first slow recording (594 KB)
        DownloadManager.getInstance(0).startDownload(new MessageObject(0, DownloadManagerTest.channelDocument(server, 3004, 880411), false), "publicFolder", false);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment page = MainEntranceHelper.newDownloadActivity();
        activity.presentFragment(page);
        await(() -> {
            RecyclerView list = shownList(page.getFragmentView());
            return list.getChildCount() == 2 && ((TextView) list.getChildAt(1).findViewById(R.id.download_file_speed))
                    .getText().toString().equals("512 KB/593.8 KB");
        });
    }

    @Test
    public void deletingARowUpdatesItsHeadersCount() throws Exception {
        DownloadManager manager = DownloadManager.getInstance(0);
        DownloadInfoDao dao = manager.getDownloadInfoDao();
        LaunchActivity activity = openPageOver(ResumeDownloadHelperTest.stored(fileMessage(2, "a.pdf").messageOwner, 1),
                ResumeDownloadHelperTest.stored(fileMessage(3, "b.pdf").messageOwner, 1));
        BaseFragment page = activity.getActionBarLayout().getLastFragment();
        try {
            await(() -> downloadedHeader(page).equals("2 files, 8 KB"));
            // the page's delete action on one selected row
            manager.forward(new ArrayList<>(List.of(manager.getFinishedList().stream().filter(i -> i.getDocumentId() == 770002).findFirst().get())));
            await(() -> downloadedHeader(page).equals("1 files, 4 KB"));
        } finally {
            activity.getActionBarLayout().removeAllFragments();
            Thread cleanup = new Thread(() -> dao.deleteByDocumentId(770003));
            cleanup.start();
            cleanup.join();
        }
    }

    /** Stores the records and opens the downloads page over them. */
    private static LaunchActivity openPageOver(DownloadInfo... records) throws InterruptedException {
        DownloadInfoDao dao = DownloadManager.getInstance(0).getDownloadInfoDao();
        Thread store = new Thread(() -> List.of(records).forEach(dao::insertOrUpdate));
        store.start();
        store.join();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        activity.presentFragment(MainEntranceHelper.newDownloadActivity());
        return activity;
    }

    /** The "Downloaded" header's count line, "" while it is not shown. */
    private static String downloadedHeader(BaseFragment page) {
        RecyclerView list = shownList(page.getFragmentView());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.download_title_title);
            if (title != null && title.getText().toString().equals("Downloaded")) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.download_title_des)).getText().toString();
            }
        }
        return "";
    }

    @Test
    public void finishedDownloadIsListedWhenThePageOpens() throws Exception {
        DownloadInfoDao dao = DownloadManager.getInstance(0).getDownloadInfoDao();
        LaunchActivity activity = openPageOver(ResumeDownloadHelperTest.stored(DownloadManagerTest.channelDocument(), 1));
        BaseFragment page = activity.getActionBarLayout().getLastFragment();
        try {
            await(() -> {
                RecyclerView list = shownList(page.getFragmentView());
                return list.getChildCount() == 2 && ((TextView) list.getChildAt(1).findViewById(R.id.download_file_name))
                        .getText().toString().equals("Planting calendar.txt");
            });
        } finally {
            activity.getActionBarLayout().removeAllFragments();
            Thread cleanup = new Thread(() -> dao.deleteByDocumentId(880001));
            cleanup.start();
            cleanup.join();
        }
    }

    /** Stores a finished download's record, opens the downloads page and waits for its first tab to list it. */
    private static BaseFragment pageListing(DownloadInfo info) throws Exception {
        DownloadInfoDao dao = DownloadManager.getInstance(0).getDownloadInfoDao();
        Thread store = new Thread(() -> dao.insertOrUpdate(info));
        store.start();
        store.join();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment page = MainEntranceHelper.newDownloadActivity();
        activity.presentFragment(page);
        await(() -> shownList(page.getFragmentView()).getChildCount() == 2);
        return page;
    }

    private static void forget(BaseFragment page, long documentId) throws InterruptedException {
        page.getParentLayout().removeAllFragments();
        Thread cleanup = new Thread(() -> DownloadManager.getInstance(0).getDownloadInfoDao().deleteByDocumentId(documentId));
        cleanup.start();
        cleanup.join();
    }

    @Test
    public void headerDrawsItsCountAndActionBesideTheTitle() throws Exception {
        BaseFragment page = pageListing(ResumeDownloadHelperTest.stored(DownloadManagerTest.channelDocument(), 1));
        try {
            RecyclerView list = shownList(page.getFragmentView());
            DownloadTitleHolder header = (DownloadTitleHolder) list.getChildViewHolder(list.getChildAt(0));
            assertTrue(header.getBinding().downloadTitleDes.getWidth() > 0);
            assertTrue(header.getActionView().getLeft() >= header.getBinding().downloadTitleDes.getRight());
            assertTrue(header.getActionView().getRight() <= list.getWidth());
        } finally {
            forget(page, 880001);
        }
    }

    @Test
    @Config(shadows = SoundFilePlayer.class)
    public void downloadedMusicTapPlaysItInThePlayerBar() throws Exception {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = new TLRPC.TL_inputPeerChat();
        req.peer.chat_id = 2002;
        req.limit = 50;
        TLRPC.Message owner = null;
        for (TLRPC.Message m : ((TLRPC.messages_Messages) new MessengerServer(MessengerServer.AccountSeed.load()).handleRequest(0, req)).messages) {
            if (new MessageObject(0, m, false).isMusic()) {
                owner = m;
            }
        }
        File file = FileLoader.getInstance(0).getPathToMessage(owner);
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/files/lunch-band.wav").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MessageObject message = new MessageObject(0, owner, false);
        BaseFragment page = pageListing(new DownloadInfo(880401, "Lunch band.wav", file.getPath(), file.length(), "audio/x-wav", 0,
                FileOwnerConverter.INSTANCE.fromFileOwner(owner), 0, 1, System.currentTimeMillis(), 0, owner.id, message.getDialogId()));
        try {
            List<View> views = new ArrayList<>();
            collect(page.getFragmentView(), TextView.class, views);
            views.stream().filter(tab -> ((TextView) tab).getText().toString().equals("Music")).findFirst().get().performClick();
            await(() -> {
                views.clear();
                collect(shownList(page.getFragmentView()).getRootView(), TextView.class, views);
                views.removeIf(name -> name.getId() != R.id.download_file_name || !name.getGlobalVisibleRect(new android.graphics.Rect()));
                return views.size() == 1;
            });
            View row = (View) views.get(0).getParent().getParent();
            row.performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(MediaController.getInstance().isPlayingMessage(message));
            assertTrue(row.findViewById(R.id.download_file_place_desc).isSelected());
            views.clear();
            collect(page.getFragmentView(), FragmentContextView.class, views);
            View bar = views.stream().filter(shown -> ((FragmentContextView) shown).isBarShown()).findFirst().get();
            // the page moves below the bar (its playlists row stood at the top)
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            android.graphics.Rect barRect = new android.graphics.Rect(), playlists = new android.graphics.Rect();
            bar.getGlobalVisibleRect(barRect);
            row.getRootView().findViewById(R.id.my_music_list_group).getGlobalVisibleRect(playlists);
            assertTrue(playlists.top >= barRect.bottom);
        } finally {
            MediaController.getInstance().cleanupPlayer(false, true);
            forget(page, 880401);
        }
    }

    /** A tile selected after its layout (a bound grid row) draws its check mark: no new measure pass follows. */
    private static boolean selectingAfterLayoutShowsMark(android.widget.ImageView tile) {
        tile.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        tile.layout(0, 0, 300, 300);
        android.graphics.Bitmap before = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        tile.draw(new android.graphics.Canvas(before));
        tile.setSelected(true);
        android.graphics.Bitmap after = android.graphics.Bitmap.createBitmap(300, 300, android.graphics.Bitmap.Config.ARGB_8888);
        tile.draw(new android.graphics.Canvas(after));
        return !before.sameAs(after);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbSelectedAfterLayoutDrawsMark() {
        assertTrue(selectingAfterLayoutShowsMark(new app.media.view.DownloadThumbView(org.robolectric.RuntimeEnvironment.getApplication())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void squareTileSelectedAfterLayoutDrawsMark() {
        assertTrue(selectingAfterLayoutShowsMark(new com.lanmerex.download.view.SquareMediaView(org.robolectric.RuntimeEnvironment.getApplication())));
    }
}

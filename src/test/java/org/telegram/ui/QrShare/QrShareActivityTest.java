package org.telegram.ui.QrShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanmerex.TmExApp.netconfig.SignedInAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.messenger.MediaDataController;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.LaunchActivity;

import backend.server.BackendServer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The QR share screen of the signed-in user: the shared card carries a code of the user's link
 * that reads back, a backdrop chosen in the emoji sheet is saved to the server as the share theme,
 * and without Premium only the suggested emoji can be picked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrShareActivityTest {

    private LaunchActivity activity;

    @After
    public void tearDown() {
        ConnectionsManager.setRequestHandler(MessengerServer.getInstance());
        if (activity != null) activity.getActionBarLayout().removeAllFragments();
    }

    @Test
    public void ownCodeReadsBackAndChosenBackdropIsSaved() throws Exception {
        BackendServer.start();
        SignedInAccount.INSTANCE.logIn();
        AtomicReference<TLRPC.TL_messages_setShareTheme> saved = new AtomicReference<>();
        MessengerServer server = MessengerServer.getInstance();
        ConnectionsManager.setRequestHandler((account, request) -> {
            if (request instanceof TLRPC.TL_messages_setShareTheme) saved.set((TLRPC.TL_messages_setShareTheme) request);
            return server.handleRequest(account, request);
        });
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // the start loads the signed-in user, whose public username the code carries
        assertTrue(waitFor(() -> org.telegram.messenger.UserConfig.getInstance(0).getCurrentUser().username != null));
        QrShareActivity screen = QrShareActivity.self(0);
        activity.presentFragment(screen);
        assertTrue(waitFor(() -> screen.getFragmentView() != null && view(screen).getWidth() > 0));
        QrShareView view = view(screen);

        assertTrue(waitFor(() -> view.getCurrentLink() != null));
        String link = view.getCurrentLink();
        assertEquals("https://t.me/alexmorgan", link);
        assertEquals(link, QrScanOverlay.readQr(view.renderShareImage(), QrScanOverlay::isTelegramLink));

        // The catalog's ids reach the palette; the emoji button opens the sheet with the swatches.
        assertTrue(waitFor(() -> Backdrops.IDS != null));
        tap(view, view.getWidth() * 0.2f, view.getHeight() - dp(24 + 48 + 12 + 20));
        assertTrue(waitFor(() -> view.sheetProgress() == 1f));
        int size = dp(36), gap = dp(8), n = Backdrops.count();
        float left = (view.getWidth() - (n * size + (n - 1) * gap)) / 2f;
        tap(view, left + 3 * (size + gap) + size / 2f, view.panelFinalTop() - dp(52) + size / 2f);
        assertEquals(3, view.getThemeBackdropIndex());
        assertTrue(waitFor(() -> saved.get() != null));
        TLRPC.TL_shareThemeEmojiBackdrop theme = (TLRPC.TL_shareThemeEmojiBackdrop) saved.get().theme;
        assertEquals(Backdrops.IDS[3], theme.backdrop_id);
        assertTrue(saved.get().peer instanceof TLRPC.TL_inputPeerSelf);
    }

    /** Without Premium only the suggested emoji go on the code; a pack's emoji is refused. */
    @Test
    public void nonPremiumPicksOnlySuggestedEmoji() throws Exception {
        BackendServer.start();
        SignedInAccount.INSTANCE.logIn();
        MediaDataController.getInstance(0).loadStickersByEmojiOrName("QrHearts", true, false);
        assertTrue(waitFor(() -> !MediaDataController.getInstance(0).getStickerSets(MediaDataController.TYPE_EMOJIPACKS).isEmpty()));
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        QrShareActivity screen = QrShareActivity.self(0);
        activity.presentFragment(screen);
        assertTrue(waitFor(() -> screen.getFragmentView() != null && view(screen).getWidth() > 0));
        QrShareView view = view(screen);
        tap(view, view.getWidth() * 0.2f, view.getHeight() - dp(24 + 48 + 12 + 20));
        String suggested = "c:5449505950283078474", pack = "c:7100000000000000001";
        assertTrue(waitFor(() -> cell(screen.getFragmentView(), suggested) != null && cell(screen.getFragmentView(), pack) != null));

        click(cell(screen.getFragmentView(), pack));
        assertTrue(view.pickedKeys().isEmpty());
        click(cell(screen.getFragmentView(), suggested));
        assertEquals(java.util.Collections.singletonList(suggested), view.pickedKeys());
    }

    private static QrEmojiPanel.Cell cell(android.view.View root, String key) {
        if (root instanceof QrEmojiPanel.Cell && key.equals(((QrEmojiPanel.Cell) root).getKey())) return (QrEmojiPanel.Cell) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                QrEmojiPanel.Cell found = cell(((android.view.ViewGroup) root).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A tap on the cell through its grid. */
    private static void click(QrEmojiPanel.Cell cell) throws InterruptedException {
        android.view.View grid = (android.view.View) cell.getParent();
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static QrShareView view(QrShareActivity screen) {
        android.view.ViewGroup frame = (android.view.ViewGroup) screen.getFragmentView();
        return (QrShareView) frame.getChildAt(0);
    }

    private static int dp(float value) {
        return org.telegram.messenger.AndroidUtilities.dp(value);
    }

    private static void tap(QrShareView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}

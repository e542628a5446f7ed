package org.telegram.ui.Wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Connected apps: the list shows the server's sessions, and Disconnect in a session's sheet ends it there and drops its row. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WalletTonConnectSessionsTest {

    @Test
    public void disconnectEndsSessionOnServerAndDropsRow() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessengerServer server = new MessengerServer(MessengerServer.AccountSeed.load());
        ConnectionsManager.setRequestHandler(server);
        activity.presentFragment(new WalletTonConnectSessionsFragment());
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> laidOut(find(root, "Gem Market")) && find(root, "Swap Pool") != null));

        // A late list refresh can rebind the row under the finger, so the tap is repeated until the sheet shows.
        // (the stand-in answers on another thread, so under load the refresh can come seconds later)
        long end = System.nanoTime() + 15_000_000_000L;
        while (ShadowDialog.getLatestDialog() == null && System.nanoTime() < end) {
            View row = find(root, "Gem Market");
            if (row != null) {
                tap(root, row);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet);
        View disconnect = find(sheet.getWindow().getDecorView(), "Disconnect");
        assertNotNull(disconnect);
        ((View) disconnect.getParent()).performClick();

        assertTrue(waitFor(() -> find(root, "Gem Market") == null));
        assertTrue(find(root, "Swap Pool") != null);
        assertTrue(!sheet.isShowing());
        TL_wallet.tonConnectSessions left = (TL_wallet.tonConnectSessions) server.handleRequest(0, new TL_wallet.getTonConnectSessions());
        assertEquals(1, left.sessions.size());
        assertEquals("Swap Pool", left.sessions.get(0).manifest.name);
    }

    @Test
    public void rowOfASessionWithoutManifestKeepsNoOtherAppsName() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletTonConnectSessionsFragment.TONConnectionCell cell = new WalletTonConnectSessionsFragment.TONConnectionCell(activity, null);
        TL_wallet.tonConnectSession shown = new TL_wallet.tonConnectSession();
        shown.manifest = new TL_wallet.tonConnectManifest();
        shown.manifest.name = "Gem Market";
        shown.manifest.url = "https://gem.market";
        cell.set(shown);
        assertNotNull(find(cell, "Gem Market"));
        // the recycled row bound to a session that has no manifest
        cell.set(new TL_wallet.tonConnectSession());
        assertNull(find(cell, "Gem Market"));
    }

    private static void tap(View root, View target) {
        int[] rootLocation = new int[2];
        int[] location = new int[2];
        root.getLocationOnScreen(rootLocation);
        target.getLocationOnScreen(location);
        float x = location[0] - rootLocation[0] + target.getWidth() / 2f;
        float y = location[1] - rootLocation[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        // No looper work between down and up, so a walletUpdate posted meanwhile can't cancel the press.
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
        idle(400);
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int a = 0; a < 1000; a++) {
            idle(16);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10); // the stand-in server answers on another thread
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private static boolean laidOut(View view) {
        return view != null && view.isLaidOut() && view.getWidth() > 0 && view.isShown();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int a = 0; a < group.getChildCount(); a++) {
                View found = find(group.getChildAt(a), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package org.telegram.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waiting for the stand-in server (it answers on another thread) and finding views of the settings screens. */
final class SettingsScreensTestUtil {

    private SettingsScreensTestUtil() {
    }

    static boolean waitFor(BooleanSupplier condition) {
        for (int a = 0; a < 500; a++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(View root, String text) {
        if (root instanceof TextView && !(root instanceof EditText) && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the screen's field and presses its Continue button. */
    static void enter(View root, String text) {
        find(root, EditText.class).setText(text);
        findText(root, "Continue").performClick();
    }

    /** Sends the requests to a server of its own, seeded anew, so a test's changes stay its own. */
    static org.telegram.tgnet.server.MessengerServer freshServer() {
        org.telegram.tgnet.server.MessengerServer server = new org.telegram.tgnet.server.MessengerServer(
                org.telegram.tgnet.server.MessengerServer.AccountSeed.load());
        org.telegram.tgnet.ConnectionsManager.setRequestHandler(server);
        return server;
    }

    /** Points the requests back at the shared server that other tests read. */
    static void restoreServer() {
        org.telegram.tgnet.ConnectionsManager.setRequestHandler(org.telegram.tgnet.server.MessengerServer.getInstance());
    }

    /** The list position of the row of a UniversalFragment whose text is text. */
    static int position(org.telegram.ui.Components.UniversalFragment screen, String text) {
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            org.telegram.ui.Components.UItem item = screen.listView.adapter.getItem(i);
            if (item != null && item.text != null && text.contentEquals(item.text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }
}

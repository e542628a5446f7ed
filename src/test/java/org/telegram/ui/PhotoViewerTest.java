package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A photo sent in a chat opens full screen over the chat (loaded through FileLoader, as it is not on
 * the device yet) and closes with Back; a message without media does not open the viewer.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoViewerTest {

    @Test
    public void chatPhotoOpensFullScreenAndBackCloses() throws Exception {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatActivity chat = ChatActivity.of(1002L);
        activity.presentFragment(chat);
        idle(300);

        File png = File.createTempFile("garden", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.id = 990001;
        document.dc_id = 2;
        document.mime_type = "image/png";
        document.file_name = "garden.png";
        document.localPath = png.getPath();
        TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
        media.document = document;
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 501;
        message.date = 1765796000;
        message.message = "Our tomatoes";
        message.media = media;
        TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
        peer.user_id = 1002;
        message.peer_id = peer;
        MessageObject photo = new MessageObject(0, message, false);

        PhotoViewer viewer = PhotoViewer.getInstance();
        viewer.setParentActivity(chat);
        assertTrue(viewer.openPhoto(photo, 1002L, 0, 0, new PhotoViewer.EmptyPhotoViewerProvider(), false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        // the loading notice goes once the picture is in; title, caption and the chat item show
        assertTrue(waitFor(() -> find(root, "Loading…") == null));
        assertNotNull(find(root, "Photo"));
        assertNotNull(find(root, "Our tomatoes"));
        assertNotNull(find(root, "All media"));
        assertTrue(viewer.isVisible());

        dialog.onBackPressed();
        assertTrue(waitFor(() -> !dialog.isShowing()));
        assertFalse(viewer.isVisible());

        // nothing to show: the viewer stays shut
        TLRPC.TL_message text = new TLRPC.TL_message();
        text.id = 502;
        text.message = "just words";
        text.peer_id = peer;
        assertFalse(viewer.openPhoto(new MessageObject(0, text, false), 1002L, 0, 0, new PhotoViewer.EmptyPhotoViewerProvider(), false));
        assertFalse(viewer.isVisible());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return true;
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

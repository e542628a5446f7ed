package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.server.MessengerServer;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The attach menu's handlers against their hosts: the chat picker's share, the file page's send, the gallery's tap, the preview's image. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachHandlersTest {

    private LaunchActivity activity;

    @Before
    public void setUp() {
        ConnectionsManager.setRequestHandler(new MessengerServer(MessengerServer.AccountSeed.load()));
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        activity.getActionBarLayout().removeAllFragments();
        ConnectionsManager.setRequestHandler(MessengerServer.getInstance());
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int a = 0; a < 500 && !condition.getAsBoolean(); a++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    private static ArrayList<MessagesStorage.TopicKey> chats(long dialogId) {
        ArrayList<MessagesStorage.TopicKey> dids = new ArrayList<>();
        dids.add(MessagesStorage.TopicKey.of(dialogId, 0));
        return dids;
    }

    @Test
    public void pickedChatGetsTheUsersLinkAndTheOverlayCloses() {
        DialogsActivity picker = new DialogsActivity(new Bundle());
        activity.presentFragment(picker);
        OverlayActionBarLayoutDialog overlay = new OverlayActionBarLayoutDialog(activity);
        overlay.show();
        ChatAttachAlertDialogSelector selector = new ChatAttachAlertDialogSelector(0);
        MessagesController controller = MessagesController.getInstance(0);

        // no text and no public username: nothing to share, the overlay stays
        assertFalse(new ChatAttachDialogsDelegate(selector, controller.getUser(1004L), null, overlay)
                .didSelectDialogs(picker, chats(1002), null, false, true, 0, 0, null));
        assertTrue(overlay.isShowing());

        assertTrue(new ChatAttachDialogsDelegate(selector, controller.getUser(1003L), null, overlay)
                .didSelectDialogs(picker, chats(1002), null, false, true, 0, 0, null));
        assertFalse(overlay.isShowing());
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity));
        ChatActivity chat = (ChatActivity) activity.getLastFragment();
        assertEquals(1002L, chat.getDialogId());
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> m.messageText != null && "https://t.me/chenwei".contentEquals(m.messageText))));
    }

    @Test
    public void settledPriceSendsThePickedFilesWithTheCaption() throws Exception {
        ChatActivity chat = ChatActivity.of(1002L);
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> !chat.messages.isEmpty()));
        chat.openAttachMenu();
        ChatAttachAlert alert = chat.chatAttachAlert;
        File file = new File(activity.getCacheDir(), "minutes.txt");
        Files.write(file.toPath(), "Agenda: the harbour walk".getBytes());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());

        new DocumentLayoutCallback(new ChatAttachAlertDocumentLayout(alert), paths, "Minutes", new ArrayList<>(), new ArrayList<>(), true, 0, 0, false).run(25L);
        assertFalse(alert.isShowing());
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> m.getDocument() != null && "minutes.txt".equals(m.getDocument().file_name)
                && m.caption != null && "Minutes".contentEquals(m.caption))));
    }

    @Test
    public void gridTapPicksAndUnpicksOrReplacesTheSinglePick() {
        ChatAttachAlertPhotoLayout layout = new ChatAttachAlertPhotoLayout(activity);
        MediaController.PhotoEntry first = new MediaController.PhotoEntry(0, 1, 0, "/a.jpg", 0, false, 10, 10, 1);
        MediaController.PhotoEntry second = new MediaController.PhotoEntry(0, 2, 0, "/b.jpg", 0, false, 10, 10, 1);
        layout.photos.add(first);
        layout.photos.add(second);
        View firstCell = new View(activity), secondCell = new View(activity);
        PhotoLayoutItemClickListener many = new PhotoLayoutItemClickListener(layout, false, null);

        many.onItemClick(firstCell, 0, 0, 0);
        many.onItemClick(secondCell, 1, 0, 0);
        assertEquals(2, layout.selectedPhotos.size());
        many.onItemClick(firstCell, 0, 0, 0);
        assertEquals(second, layout.selectedPhotos.get(0));
        assertEquals(1, layout.selectedPhotos.size());
        assertFalse(firstCell.isSelected());

        new PhotoLayoutItemClickListener(layout, true, null).onItemClick(firstCell, 0, 0, 0);
        assertEquals(first, layout.selectedPhotos.get(0));
        assertEquals(1, layout.selectedPhotos.size());
        assertTrue(firstCell.isSelected());
    }

    @Test
    public void previewImageGivesAPhotoItsSizeOnlyWhenUnknown() {
        ChatAttachAlertPhotoLayoutPreview.PreviewGroupsView.PreviewGroupCell.MediaCell cell = new ChatAttachAlertPhotoLayoutPreview.PreviewGroupsView.PreviewGroupCell.MediaCell();
        MediaController.PhotoEntry unknown = new MediaController.PhotoEntry(0, 1, 0, "/a.jpg", 0, false, 0, 0, 1);
        MediaController.PhotoEntry known = new MediaController.PhotoEntry(0, 2, 0, "/b.jpg", 0, false, 100, 200, 1);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

        ImageReceiver image = new ImageReceiver(new View(activity));
        image.setDelegate(new MediaCellImageDelegate(cell, unknown));
        image.setImageBitmap(bitmap);
        assertEquals(40, unknown.width);
        assertEquals(30, unknown.height);

        image.setDelegate(new MediaCellImageDelegate(cell, known));
        image.setImageBitmap(bitmap);
        assertEquals(100, known.width);
        assertEquals(200, known.height);
    }
}

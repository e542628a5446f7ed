package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalFragment;

import java.io.File;
import java.nio.file.Files;

/**
 * Data and Storage's Save to Gallery: with the channels' switch on, a channel's video that loads
 * goes to the gallery; an exception picked for that channel (the opposite of the switch) wins.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveToGallerySettingsActivityTest {

    @After
    public void tearDown() {
        SettingsScreensTestUtil.restoreServer();
    }

    private static int position(UniversalFragment screen, String text) {
        for (int i = 0; i < screen.listView.adapter.getItemCount(); i++) {
            UItem item = screen.listView.adapter.getItem(i);
            if (item != null && item.text != null && text.contentEquals(item.text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean videoSaved(LaunchActivity activity) {
        return shadowOf(activity.getContentResolver()).getInsertStatements().stream()
                .anyMatch(insert -> insert.getUri().equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void channelVideoGoesToGalleryUnlessExcepted() throws Exception {
        SettingsScreensTestUtil.freshServer();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessagesController controller = MessagesController.getInstance(0);
        DataSettingsActivity data = new DataSettingsActivity();
        activity.presentFragment(data);
        SettingsScreensTestUtil.idle();
        int channels = position(data, "Channels");
        data.onClick(data.listView.adapter.getItem(channels), null, channels, 0, 0);
        SettingsScreensTestUtil.idle();
        SaveToGallerySettingsActivity screen = (SaveToGallerySettingsActivity) activity.getLastFragment();
        SaveToGallerySettingsActivity.onItemClick(screen, null, position(screen, "Save to Gallery"), 0, 0);
        assertTrue(SaveToGallerySettingsActivity.isTypeEnabled(0, 2));

        SaveToGallerySettingsActivity.onItemClick(screen, null, position(screen, "Add an Exception"), 0, 0);
        SettingsScreensTestUtil.idle();
        DialogsActivity picker = (DialogsActivity) activity.getLastFragment();
        assertTrue(SettingsScreensTestUtil.waitFor(() -> controller.getDialogs(0).stream()
                .anyMatch(d -> d.id < 0 && ChatObject.isChannelAndNotMegaGroup(controller.getChat(-d.id)))));
        long channel = controller.getDialogs(0).stream()
                .filter(d -> d.id < 0 && ChatObject.isChannelAndNotMegaGroup(controller.getChat(-d.id))).findFirst().get().id;

        // before the exception: the channel's video is saved
        loadVideo(channel, 1);
        assertTrue(SettingsScreensTestUtil.waitFor(() -> videoSaved(activity)));

        picker.didSelectDialog(channel);
        SettingsScreensTestUtil.idle();
        assertSame(screen, activity.getLastFragment());
        assertEquals("Never saved", screen.listView.adapter.getItem(position(screen, controller.getChat(-channel).title)).subtext.toString());
        assertFalse(SaveToGallerySettingsActivity.needSave(0, channel));
    }

    private static void loadVideo(long dialogId, long id) throws Exception {
        File source = File.createTempFile("clip", ".mp4");
        Files.write(source.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.id = id;
        document.mime_type = "video/mp4";
        document.size = source.length();
        document.attributes.add(new TLRPC.TL_documentAttributeVideo());
        document.localPath = source.getAbsolutePath();
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = (int) id;
        TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
        peer.channel_id = -dialogId;
        message.peer_id = peer;
        TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
        media.document = document;
        message.media = media;
        FileLoader.getInstance(0).loadFile(document, new MessageObject(0, message, false), 1, 0);
    }
}

package org.telegram.ui;

import static org.junit.Assert.assertTrue;
import static org.telegram.ui.SettingsScreensTestUtil.findText;
import static org.telegram.ui.SettingsScreensTestUtil.waitFor;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AudioPlayerAlert;
import org.telegram.ui.Components.FragmentContextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The player bar's title opens the player sheet, with the track's cover; its Forward sends the playing message to the chat picked. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerAlertTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LaunchActivity activity;

    @Before
    public void setUp() {
        SettingsScreensTestUtil.freshServer();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        MediaController.getInstance().cleanupPlayer(false, true);
        activity.getActionBarLayout().removeAllFragments();
        SettingsScreensTestUtil.restoreServer();
    }

    @Test
    public void playingVoiceMessageIsForwardedToPickedChat() throws Exception {
        ChatActivity chat = ChatActivity.of(1002L);
        AudioPlayerAlert alert = openPlayerSheet(chat, null);
        findText(alert.getContainerView(), "Forward").performClick();
        assertTrue(waitFor(() -> activity.getLastFragment() instanceof DialogsActivity));
        ((DialogsActivity) activity.getLastFragment()).didSelectDialog(-2001L);

        assertTrue(waitFor(() -> activity.getLastFragment() instanceof ChatActivity
                && ((ChatActivity) activity.getLastFragment()).getDialogId() == -2001L));
        ChatActivity group = (ChatActivity) activity.getLastFragment();
        assertTrue(waitFor(() -> group.messages.stream().anyMatch(m -> m.messageOwner.fwd_from != null && m.getDocument() != null)));
    }

    @Test
    public void sheetShowsTrackThumbnailAsCover() throws Exception {
        TLRPC.TL_photoSize thumb = new TLRPC.TL_photoSize();
        thumb.type = "m";
        thumb.w = thumb.h = 90;
        thumb.location = new TLRPC.FileLocation() { };
        thumb.location.volume_id = 7707;
        thumb.location.local_id = 1;
        File png = FileLoader.getInstance(0).getPathToAttach(thumb, true);
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AudioPlayerAlert alert = openPlayerSheet(ChatActivity.of(1002L), thumb);
        View note = findText(alert.getContainerView(), "\u266B");
        assertTrue(waitFor(() -> note.getVisibility() == View.GONE));
        png.delete();
    }

    /** Plays the voice message 6 of the chat (with thumb on its document when given) and opens the sheet from the player bar. */
    private AudioPlayerAlert openPlayerSheet(ChatActivity chat, TLRPC.PhotoSize thumb) throws Exception {
        activity.presentFragment(chat);
        assertTrue(waitFor(() -> chat.messages.stream().anyMatch(m -> m.getId() == 6)));
        MessageObject voice = chat.messages.stream().filter(m -> m.getId() == 6).findFirst().get();
        if (thumb != null) {
            voice.getDocument().thumbs.add(thumb);
        }
        File file = folder.newFile("voice.ogg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        voice.messageOwner.attachPath = file.getAbsolutePath();
        assertTrue(MediaController.getInstance().playMessage(voice));

        FragmentContextView bar = new FragmentContextView(activity, chat, false);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(1).performClick();
        return (AudioPlayerAlert) chat.getVisibleDialog();
    }
}

package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.telegram.messenger.MediaController;
import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.nio.file.Files;

/**
 * The player bar in a top-panel slot: the slot is shown only while a message plays, with its title,
 * and the bar's close button stops the player and hides the slot again.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentContextViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stop() {
        MediaController.getInstance().cleanupPlayer(false, true);
    }

    @Test
    public void slotShowsWhilePlayingAndCloseStops() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogsActivityTopPanelLayout panel = new DialogsActivityTopPanelLayout(activity);
        FrameLayout slot = new FrameLayout(activity);
        panel.addView(slot);
        panel.setViewVisible(slot, true, false);
        FragmentContextView bar = new FragmentContextView(activity, null, false) {
            @Override
            public void setVisibility(int visibility) {
                panel.setViewVisible(slot, visibility == VISIBLE, false);
            }
        };
        slot.addView(bar);
        activity.setContentView(panel);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, slot.getVisibility());

        File file = folder.newFile("song.mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = 9;
        TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
        peer.user_id = 1002;
        message.peer_id = peer;
        message.media = new TLRPC.TL_messageMediaDocument();
        message.media.document = new TLRPC.TL_document();
        message.attachPath = file.getAbsolutePath();
        assertTrue(MediaController.getInstance().playMessage(new MessageObject(0, message, false)));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertTrue(bar.isBarShown());

        View closeButton = ((android.view.ViewGroup) bar.getChildAt(0)).getChildAt(2);
        closeButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, slot.getVisibility());
        assertFalse(bar.isBarShown());
    }
}

package org.telegram.ui.Components;

import android.media.MediaPlayer;
import android.net.Uri;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

/** Plays one video or audio file through the platform MediaPlayer; times are in milliseconds. */
public class VideoPlayer {
    private MediaPlayer player;
    private boolean prepared;

    /** Opens uri; the duration and position are known once it is prepared. */
    public void preparePlayer(Uri uri) {
        releasePlayer();
        player = new MediaPlayer();
        try {
            player.setDataSource(ApplicationLoader.applicationContext, uri);
            player.setOnPreparedListener(mp -> prepared = true);
            player.prepareAsync();
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}

/*
 * The speaker for the start and tests: Robolectric's MediaPlayer plays only media it was told the
 * length of, so each file set as a data source is told its real length, read from the file's
 * header (WAV, AIFF, AU); other formats stay unknown and the player refuses them, as before.
 * Install with @Config(shadows = SoundFilePlayer.class).
 */
package org.telegram.shadows;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class SoundFilePlayer extends ShadowMediaPlayer {

    @Implementation
    protected void setDataSource(String path) throws IOException {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(path));
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()), 0));
        } catch (UnsupportedAudioFileException | IOException e) {
            // not a sound file Java reads
        }
        super.setDataSource(path);
    }
}

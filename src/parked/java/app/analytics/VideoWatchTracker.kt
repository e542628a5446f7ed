/*
 * Acts as a player delegate that measures how long one message's video is watched. It adds up the
 * time during which playback is requested and the player is ready or buffering. It also notes
 * whether the user seeked, and picks a quality code from the network type. Watch time builds up in
 * watchedMillis across separate play spans; playStartTime of -1 means no span is open. Releasing
 * the player closes any open span.
 */
package app.analytics

import android.graphics.SurfaceTexture
import app.network.NetworkMonitor
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import org.telegram.messenger.MessageObject
import org.telegram.ui.Components.VideoPlayer

class VideoWatchTracker(private val messageObject: MessageObject, private val sourceType: Int) : VideoPlayer.VideoPlayerDelegate {

    private var watchedMillis = 0L
    /**
     * Stays 400502 until a seek is seen; after that it never goes back.
     */
    private var stateCode = 400502
    /**
     * Chosen once when the tracker is built, so a later change of network does not affect it.
     */
    private var qualityCode = if (NetworkMonitor.isMobileNetwork()) 400601 else 400602
    private var playStartTime = -1L

    override fun onReleasePlayer(player: ExoPlayer?) {
        if (playStartTime != -1L) {
            watchedMillis += System.currentTimeMillis() - playStartTime
            playStartTime = -1L
        }
    }

    override fun onRenderedFirstFrame() {
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo?,
        newPosition: Player.PositionInfo?,
        reason: Int
    ) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            stateCode = 400501
        }
    }

    override fun onSurfaceDestroyed(texture: SurfaceTexture?): Boolean {
        return false
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture?) {
    }

    override fun onError(player: VideoPlayer?, error: Exception?) {
    }

    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Accumulate the time spent playing or buffering
        if (playWhenReady && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING)) {
            // Only the first ready or buffering event opens a span, so buffering followed by ready
            // is not counted twice. For example, playing at 1000 and pausing at 4000 adds 3000 ms.
            if (playStartTime == -1L) {
                playStartTime = System.currentTimeMillis()
            }
        } else if (playStartTime != -1L) {
            watchedMillis += System.currentTimeMillis() - playStartTime
            playStartTime = -1L
        }
    }
}

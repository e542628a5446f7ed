/*
 * Measures how long a message's video actually plays by watching player callbacks. A playing
 * interval starts when playback is requested and the player is ready or buffering. It ends on any
 * other state change or on player release, and each interval's length is added to totalPlayMillis.
 * A seek discontinuity changes playbackState, and startState is fixed at construction from
 * PlayerFlags.
 */
package app.analytics4

import android.graphics.SurfaceTexture
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import playback.PlayerFlags
import org.telegram.messenger.MessageObject
import org.telegram.ui.Components.VideoPlayer

class VideoPlaybackTracker(private val message: MessageObject, private val accountId: Int) : VideoPlayer.VideoPlayerDelegate {
    /**
     * Starts as PLAY_FAILED and is changed only by a seek discontinuity.
     */
    private var playbackState: Int = PLAY_FAILED
    private var startState: Int
    /**
     * -1 means no interval is open; any other value is the wall-clock start of the current
     * interval.
     */
    private var playStartedAt = -1L
    private var totalPlayMillis = 0L

    init {
        startState = if (PlayerFlags.isPlayEnabled()) START_PLAY else START_DOWNLOAD
    }

    override fun onSeekStarted(eventTime: AnalyticsListener.EventTime?) {
        super.onSeekStarted(eventTime)
    }

    override fun onSeekFinished(eventTime: AnalyticsListener.EventTime?) {
        super.onSeekFinished(eventTime)
    }

    override fun onRenderedFirstFrame() {
    }

    override fun onSurfaceDestroyed(surfaceTexture: SurfaceTexture?): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture?) {
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
    }

    override fun onError(player: VideoPlayer?, e: Exception) {
    }

    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Buffering counts as playing time while playback is requested, so stalls add to the
        // total.
        if (playWhenReady && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING)) {
            // Repeated ready and buffering callbacks keep the original start time instead of
            // restarting the interval.
            if (playStartedAt == -1L) {
                playStartedAt = System.currentTimeMillis()
            }
        } else if (playStartedAt != -1L) {
            totalPlayMillis += System.currentTimeMillis() - playStartedAt
            playStartedAt = -1L
        }
    }

    override fun onRenderedFirstFrame(time: AnalyticsListener.EventTime?) {
        super.onRenderedFirstFrame(time)
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo?, newPosition: Player.PositionInfo?, reason: Int) {
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            playbackState = PLAY_SEEKING
        }
    }

    override fun onReleasePlayer(player: ExoPlayer?) {
        // Closes an interval still open at release, so time played up to teardown is counted.
        if (playStartedAt != -1L) {
            totalPlayMillis += System.currentTimeMillis() - playStartedAt
            playStartedAt = -1L
        }
    }

    override fun onNewPlayer(player: ExoPlayer?) {
        super.onNewPlayer(player)
    }

    companion object {
        // 播放状态标识
        private const val START_DOWNLOAD = 400602
        private const val START_PLAY = 400601
        private const val PLAY_SEEKING = 400501
        private const val PLAY_FAILED = 400502
    }
}

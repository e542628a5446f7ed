/*
 * Forwards every VideoPlayer delegate callback to each registered delegate, in the order they were
 * added. This lets several listeners share the single delegate slot of a player. Delegates can be
 * added but never removed, and adding the same delegate twice keeps one entry. Only
 * onSurfaceDestroyed returns a value, and it is combined across delegates.
 */
package app.music.sync

import android.graphics.SurfaceTexture
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import org.telegram.ui.Components.VideoPlayer
import java.util.LinkedList

class VideoPlayerDelegateList : VideoPlayer.VideoPlayerDelegate {

    /**
     * Iteration order is insertion order, which sets the order in which delegates are notified.
     */
    private val delegates: MutableList<VideoPlayer.VideoPlayerDelegate> = LinkedList()

    fun addDelegate(delegate: VideoPlayer.VideoPlayerDelegate) {
        // Duplicates are detected with equals, so an equal delegate is not added a second time.
        if (!delegates.contains(delegate)) {
            delegates.add(delegate)
        }
    }

    override fun onError(player: VideoPlayer?, e: Exception?) {
        for (delegate in delegates) {
            delegate.onError(player, e)
        }
    }

    override fun onNewPlayer(player: ExoPlayer?) {
        for (delegate in delegates) {
            delegate.onNewPlayer(player)
        }
    }

    override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo?, newPosition: Player.PositionInfo?, reason: Int) {
        for (delegate in delegates) {
            delegate.onPositionDiscontinuity(oldPosition, newPosition, reason)
        }
    }

    override fun onReleasePlayer(player: ExoPlayer?) {
        for (delegate in delegates) {
            delegate.onReleasePlayer(player)
        }
    }

    override fun onRenderedFirstFrame() {
        for (delegate in delegates) {
            delegate.onRenderedFirstFrame()
        }
    }

    override fun onSeekFinished(time: AnalyticsListener.EventTime?) {
        for (delegate in delegates) {
            delegate.onSeekFinished(time)
        }
    }

    override fun onSeekStarted(time: AnalyticsListener.EventTime?) {
        for (delegate in delegates) {
            delegate.onSeekStarted(time)
        }
    }

    override fun onStateChanged(playWhenReady: Boolean, playbackState: Int) {
        for (delegate in delegates) {
            delegate.onStateChanged(playWhenReady, playbackState)
        }
    }

    override fun onSurfaceDestroyed(texture: SurfaceTexture?): Boolean {
        var handled = false
        for (delegate in delegates) {
            // Every delegate is called, and the result is true if any of them returns true.
            // For A false, B true, C: A, B and C all run, and the result is true.
            if (delegate.onSurfaceDestroyed(texture) || handled) {
                handled = true
            }
        }
        // With no delegates, or all returning false, the result is false.
        return handled
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture?) {
        for (delegate in delegates) {
            delegate.onSurfaceTextureUpdated(texture)
        }
    }

    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        for (delegate in delegates) {
            delegate.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio)
        }
    }

    /**
     * This overload carries event timing and is forwarded separately from the no-argument
     * onRenderedFirstFrame.
     */
    override fun onRenderedFirstFrame(time: AnalyticsListener.EventTime?) {
        for (delegate in delegates) {
            delegate.onRenderedFirstFrame(time)
        }
    }
}

/*
 * The video feed page's callback (FeedPlayerConfig) seen as the VideoPlayerHost that the feed's
 * video holder (FeedVideoViewHolder) and its player view read through their domain context. The
 * holder's player callback names each host member by a different job, so each is answered here
 * by the page member that does that job:
 *   isMessageAllowed / evravio button -> not yet isSavedToEvravio (a saved video's button shows
 *   the drive's spinner and takes no tap), isLooping -> the loop play mode of the
 *   feed settings, isAutoPlaying / updatePlayState -> the play state the holder last reported
 *   (the feed starts playing), onPlayEnd -> onPlayCompleted, onPlayStart -> onPageSelected, the
 *   landscape "more" menu -> isFeedMode, the long press -> showOptions, the top margin ->
 *   getBottomOffset, the near-end release -> loadMore, the attach skip -> isGuideVisible.
 */
package feedpager

import app.explore2.VideoPlayerHost
import com.lanmerex.player.IPlayConfigProvider
import com.lanmerex.video.VideoSettingFragment
import org.telegram.messenger.MessageObject
import org.telegram.ui.ActionBar.BaseFragment

class FeedPlayerHost(private val config: FeedPlayerConfig) : VideoPlayerHost {

    /** The play state the holder reported last; a page shown afresh starts playing. */
    private var playing = true

    override fun getPlayConfig(): IPlayConfigProvider = config.providePlayConfig()

    override fun getBaseFragment(): BaseFragment? = config.getBaseFragment()

    /** The holder's isAutoPlaying. */
    override fun isFullscreen(): Boolean = playing

    /** The holder's updatePlayState. */
    override fun setMuted(muted: Boolean) {
        playing = muted
    }

    /** The holder's isLooping: the feed settings' loop play mode. */
    override fun isMuted(): Boolean = VideoSettingFragment.isPlayModel()

    /** Asked near the end of the list: the page loads its next page. */
    override fun releasePlayer() {
        config.loadMore()
    }

    /** The landscape view's "more" menu shows in the feed. */
    override fun isAutoPlayEnabled(): Boolean = config.isFeedMode()

    /** A video ended at this position. */
    override fun setDisplayMode(displayMode: Int) {
        config.onPlayCompleted(displayMode)
    }

    /** A video started at this position. */
    override fun setSpeedIndex(index: Int) {
        config.onPageSelected(index)
    }

    override fun getCurrentIndex(): Int = config.getPlayingPosition()

    /** While the guide covers the page, a holder skips its attach work. */
    override fun hasNextMessage(): Boolean = config.isGuideVisible()

    override fun getPlaylist(): List<MessageObject> = config.getMessages()

    /** A long press on a video opens its options. */
    override fun playMessage(messageObject: MessageObject) {
        config.showOptions(messageObject)
    }

    override fun isPlayerReady(): Boolean = config.isPreviewMode()

    override fun canPlayMessage(messageObject: MessageObject): Boolean = !config.isSavedToEvravio(messageObject)

    override fun onPlayStateChange(isPlaying: Boolean) {
        config.onPlayStateChange(isPlaying)
    }

    /** The player views' margin. */
    override fun getDuration(): Int = config.getBottomOffset()
}

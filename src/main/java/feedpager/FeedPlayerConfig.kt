/*
 * What the video feed's adapter and its holders ask the feed page (VideoFragment) while they show
 * and play its videos: the play configuration, the feed's modes, the message list and the playing
 * page, page and playback events, the options sheet, mute, paging and the hosting fragment. The
 * FeedAdapter takes it as its callback, so every holder reaches it through its domain context.
 */
package feedpager

import com.lanmerex.TmExApp.adapter.AdapterCallback
import com.lanmerex.player.IPlayConfigProvider
import org.telegram.messenger.MessageObject
import org.telegram.ui.ActionBar.BaseFragment

interface FeedPlayerConfig : AdapterCallback {
    fun providePlayConfig(): IPlayConfigProvider

    fun isPreviewMode(): Boolean

    fun isSinglePlay(): Boolean

    fun isFeedMode(): Boolean

    fun isSavedToEvravio(messageObject: MessageObject): Boolean

    fun onPageSelected(position: Int)

    fun onPlayCompleted(position: Int)

    fun getMessages(): List<MessageObject>

    fun showOptions(messageObject: MessageObject)

    fun getPlayingPosition(): Int

    fun isGuideVisible(): Boolean

    fun setMuted(muted: Boolean)

    fun isMuted(): Boolean

    fun getBottomOffset(): Int

    fun loadMore()

    fun getBaseFragment(): BaseFragment?

    fun onPlayStateChange(isPlaying: Boolean)
}

/*
 * Binds a feed video message to a FeedPlayerView inside a list row and drives playback around
 * attach and detach. Every decision is read from mDomainContext cast to VideoPlayerHost, so that
 * context must implement the interface before any callback or lifecycle method runs. On attach, if
 * the host reports no next message, the row either reuses the shared player from
 * FeedVideoManager.getCurrentAccountInstance() or rebuilds the view with setupPlayer. It then
 * pre-renders and caches the items that follow it. On detach it releases its player and stops
 * caching from its own position backwards.
 */
package com.lanmerex.explore.feed

import android.view.View
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.player.IPlayConfigProvider
import com.lanmerex.video.player.FeedVideoManager
import com.lanmerex.video.player.TgPlayConfigProvider
import app.common.AppUtils
import lanmerex.prefs.LanmerexPrefs as AppConfig
import app.disk.api.getFileName2
import app.explore2.VideoPlayerHost
import app.explore2.VisibleItemTracker
import app.feed.data.FeedVideoRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import scope.viewScope

class FeedVideoViewHolder(itemView: View) : BaseViewHolder(itemView), VisibleItemTracker.Attachable {
    /**
     * Built on first access, so a row that never attaches with a message never creates a
     * repository.
     */
    val model by lazy { createModel() }

    private fun createModel(): FeedVideoRepository {
        return FeedVideoRepository()
    }

    /**
     * Looked up by id on every access rather than stored, so init relies on the view already being
     * inside itemView at construction.
     */
    val playerView: FeedPlayerView
        get() = itemView.findViewById(R.id.videoPlayer)!!

    init {
        // Each callback resolves the host when it is invoked, not when it is registered, so the
        // cast can only fail if the view calls back while mDomainContext is not a VideoPlayerHost.
        playerView.callback = (object : FeedPlayerView.PlayerCallback {
            override fun isMessageAllowed(messageObject: MessageObject): Boolean {
                return (mDomainContext as VideoPlayerHost).canPlayMessage(messageObject)
            }

            override fun getPlayConfigProvider(): IPlayConfigProvider {
                return (mDomainContext as VideoPlayerHost).playConfig
            }

            override fun isAutoPlayEnabled(): Boolean {
                return (mDomainContext as VideoPlayerHost).isAutoPlayEnabled
            }

            override fun isLooping(): Boolean {
                return (mDomainContext as VideoPlayerHost).isMuted
            }

            override fun isAutoPlaying(): Boolean {
                return (mDomainContext as VideoPlayerHost).isFullscreen
            }

            override fun updatePlayState(playing: Boolean) {
                (mDomainContext as VideoPlayerHost).setMuted(playing)
            }

            override fun onPlayEnd() {
                (mDomainContext as VideoPlayerHost).setDisplayMode(adapterPosition)
            }

            override fun onPlayStart() {
                (mDomainContext as VideoPlayerHost).setSpeedIndex(adapterPosition)
            }

            override fun onPlayStateChange(isPlaying: Boolean) {
                (mDomainContext as VideoPlayerHost).onPlayStateChange(isPlaying)
            }
        })
    }

    override fun onAttach() {
        // All attach work, preloading included, is skipped while the host reports a next message.
        if (!(mDomainContext as VideoPlayerHost).hasNextMessage()) {
            loadMessageState(data as MessageObject?)
            playerView.run {
                (data as MessageObject?)?.run {
                    // Both URLs are cut at the first "&dc", so sources that differ only in that
                    // suffix compare equal; for example "a?x=1&dc=2" and "a?x=1&dc=4" both become
                    // "a?x=1".
                    val url = removeDcTag(TgPlayConfigProvider.analyzeUri(this).toString())
                    val urlNow = removeDcTag(FeedVideoManager.getCurrentAccountInstance().getCurPlaySource().toString())
                    // Reuse needs three things: the view already holds a message, this row is the
                    // host's current index, and its source matches what the shared player is
                    // playing. Otherwise setupPlayer rebuilds the view.
                    if (messageObject != null && (mDomainContext as VideoPlayerHost).currentIndex == adapterPosition &&
                        url == urlNow
                    ) {
                        // The shared player is moved into this view's container only when it sits
                        // in a different one.
                        if (videoContainer != FeedVideoManager.getCurrentAccountInstance().getVideoContainer()) {
                            FeedVideoManager.getCurrentAccountInstance().addPlayerToContainer(videoContainer)
                        }
                        bindPlayerListener()
                        triggerAutoPlay()
                    } else {
                        setupPlayer(this)
                    }
                }
            }
            var adapterPosition = adapterPosition
            val playlist = (mDomainContext as VideoPlayerHost).playlist as List<MessageObject>
            if (playlist.isNotEmpty()) {
                // Pre-render the following item and cache the rest of the playlist.
                val next2 = ArrayList<MessageObject>()
                // Both bounds are clamped to the last index. With 10 items at position 4,
                // startIndex is 5 and endIndex is 6, so next2 holds item 5 and next5 holds items 5
                // to 9. At position 9 both clamp to 9, next2 is empty and next5 holds only item 9.
                var endIndex = adapterPosition + 2
                var startIndex = adapterPosition + 1
                if (endIndex > playlist.size - 1) endIndex = playlist.size - 1
                if (startIndex > playlist.size - 1) startIndex = playlist.size - 1
                for (i in startIndex until endIndex) {
                    next2.add(playlist[i])
                }
                val next5 = playlist.subList(startIndex, playlist.size)
                FeedVideoManager.getCurrentAccountInstance().preRenderVideo(next2)
                FeedVideoManager.getCurrentAccountInstance().cacheVideos(next5)
            }
            // When the stored flag is true and this row is near the end, the host releases its
            // player. The test is position + 3 >= size - 1, so with 10 items it fires from
            // position 6 on, and with an empty playlist it always passes.
            if (AppConfig.videoPrefs().getBoolean("is_start_up_show", false)) {
                if (adapterPosition + 3 >= playlist.size - 1) {
                    (mDomainContext as VideoPlayerHost).releasePlayer()
                }
            }
        }
    }

    override fun onDetach() {
        playerView.run {
            // The player is attached, paused and released, in that order, before any caching is
            // stopped.
            attachPlayer()
            pausePlayer()
            releasePlayer()
            // Stop caching this item and every item before it.
            var i = adapterPosition
            val playlist = (mDomainContext as VideoPlayerHost).playlist as List<MessageObject>
            while (true) {
                if (i < 0 || i >= playlist.size)
                    break
                playlist[i].run {
                    // Cache entries are keyed by the file name that getFileName2 derives from each
                    // message.
                    FeedVideoManager.getCurrentAccountInstance().stopCache(getFileName2())
                }
                i--
            }
        }
    }

    /**
     * Full binding path, used when the shared player cannot be reused. It copies the fragment,
     * readiness and duration from the host before binding the message.
     */
    fun setupPlayer(messageObject: MessageObject) {
        playerView.run {
            baseFragment = (mDomainContext as VideoPlayerHost).baseFragment
            updatePresenterState((mDomainContext as VideoPlayerHost).isPlayerReady)
            horizontalMarginTop = (mDomainContext as VideoPlayerHost).duration
            bindFeedMessage(messageObject)
            // A long press hands the message to the host to play and consumes the event.
            setOnLongClickListener {
                (mDomainContext as VideoPlayerHost).playMessage(messageObject)
                true
            }
            // The button follows the same host check as isMessageAllowed; the last argument is
            // always false here.
            AppUtils.updateEvravioButton(
                evravioBtn,
                (mDomainContext as VideoPlayerHost).canPlayMessage(messageObject),
                false
            )
        }
    }

    /**
     * Returns the whole string unchanged when "&dc" does not occur.
     */
    fun removeDcTag(url: String): String {
        return url.substringBefore("&dc")
    }

    /**
     * The cast is unchecked, so binding data that is not a MessageObject throws
     * ClassCastException. The message is then passed to the base implementation, and onAttach
     * later reads it back through data.
     */
    override fun onBindData(data: Any?) {
        bindMessage(data as MessageObject)
    }

    fun bindMessage(data: MessageObject) {
        super.onBindData(data)
    }

    private fun loadMessageState(
        messageObject: MessageObject?
    ) {
        // A null message launches nothing. Otherwise ensureVideoData runs on the IO dispatcher
        // without being awaited, so it may finish after setupPlayer has run.
        messageObject?.let { message ->
            itemView.viewScope.launch(Dispatchers.IO) {
                model.ensureVideoData(message)
            }
        }
    }

    companion object
}

/*
 * Connects the current account's FeedVideoManager player to one feed item's view. Commands such as
 * start, pause, seek, speed and volume are forwarded to the manager. The manager's playback
 * callbacks come back through the IPlayListener methods and are passed on to the attached
 * IPlayViewController. bindListener registers this object with the manager and recycler removes
 * it, and prepareVideo also hands this controller over with the config.
 */
package com.lanmerex.video.player

import com.lanmerex.player.IPlayListener
import com.lanmerex.player.IPlayViewController
import com.lanmerex.player.IPlayerController
import com.lanmerex.player.PlayerConfig
import com.lanmerex.video.VoiceMuteController
import org.telegram.messenger.AndroidUtilities

class FeedPlayerController : IPlayerController, IPlayListener {
    /**
     * Every callback is skipped while this is null, so updates that arrive before a view is
     * attached are dropped rather than queued.
     */
    var iPlayViewController: IPlayViewController? = null
    /**
     * Both values stay 0 until the first onProgressUpdate, because getCurrentPosition and
     * getDuration return these cached values instead of asking the manager.
     */
    private var videoDuration = 0
    private var curPlayPosition = 0

    override fun prepareVideo(playerConfig: PlayerConfig) {
        FeedVideoManager.getCurrentAccountInstance().prepareVideo(playerConfig,this)
    }

    fun bindListener() {
        FeedVideoManager.getCurrentAccountInstance().addPlayListener(this)
    }

    override fun start() {
        FeedVideoManager.getCurrentAccountInstance().start()
    }

    override fun startOrPause() {
        // The toggle reads the manager's live playing state, so it stays correct even if playback
        // was changed elsewhere.
        if (FeedVideoManager.getCurrentAccountInstance().isPlaying()){
            FeedVideoManager.getCurrentAccountInstance().pause()
        }else{
            FeedVideoManager.getCurrentAccountInstance().start()
        }
    }

    override fun pause() {
        FeedVideoManager.getCurrentAccountInstance().pause()
    }

    override fun recycler() {
        FeedVideoManager.getCurrentAccountInstance().removePlayListener(this)
    }

    override fun cacheVideo(video: Any) {
        FeedVideoManager.getCurrentAccountInstance().cacheVideo(video)
    }

    override fun setSpeed(speed: Float) {
        FeedVideoManager.getCurrentAccountInstance().changeAllSpeed(speed)
    }

    override fun setVolume(percent: Float) {
        FeedVideoManager.getCurrentAccountInstance().setVolume(percent)
    }


    override fun seekTo(percent: Float) {
        FeedVideoManager.getCurrentAccountInstance().seekTo(percent)
    }

    /**
     * onPlayStart fires only when playback turns on, while the screen-on flag and button state
     * follow both transitions.
     */
    override fun onPlayStateChange(playWhenReady: Boolean) {
        iPlayViewController?.let {
            if (playWhenReady){
                it.onPlayStart()
            }
            it.changeScreenOn(playWhenReady)
            it.setPlayBtState(playWhenReady)
        }
    }

    override fun onProgressUpdate(curPercent: Float) {
        // Integer division truncates before formatting, so a duration of 95999 and a position of
        // 30500 are formatted as 95 and 30.
        val durTime = FeedVideoManager.getCurrentAccountInstance().getDuration()/1000
        val durText = AndroidUtilities.formatDuration(durTime,true)
        val curTime = FeedVideoManager.getCurrentAccountInstance().getCurrentPosition()/1000
        val curText = AndroidUtilities.formatDuration(curTime,true)
        // The raw, undivided values are cached for the getters.
        curPlayPosition = FeedVideoManager.getCurrentAccountInstance().getCurrentPosition()
        videoDuration = FeedVideoManager.getCurrentAccountInstance().getDuration()
        val timeText = "$curText / $durText"
        iPlayViewController?.let {
            it.setDurationText(timeText)
            it.setPlayProgress(curPercent)
        }
    }

    override fun onBufferingUpdate(bufferedPercent: Float) {
        iPlayViewController?.setCacheProgress(bufferedPercent)
    }

    override fun isPlaying(): Boolean {
        return FeedVideoManager.getCurrentAccountInstance().isPlaying()
    }

    override fun onPlayError(error: String) {
        iPlayViewController?.showPlayErrorToast(error)
    }

    override fun onFirstFrameRender() {
        iPlayViewController?.hideVideoThumb()
        // Runs after the first frame, reading the video size from the manager at that moment.
        checkShowHorizontalBtn()
    }

    override fun onPlayerBuffering(isBuffering: Boolean) {
        iPlayViewController?.onBuffering(isBuffering)
    }

    override fun getCurrentPosition(): Int {
        return curPlayPosition
    }

    override fun getDuration(): Int {
        return videoDuration
    }

    override fun onPlayEnd() {
        iPlayViewController?.onPlayEnd()
    }

    // Landscape videos on phones get the horizontal play button
    private fun checkShowHorizontalBtn(){
        val videoSize = FeedVideoManager.getCurrentAccountInstance().getVideoSize()
        val canPlayHorizontal = videoSize.let {
            // A square video, with width equal to height, does not count as landscape.
            it.width > it.height
        }
        iPlayViewController?.changeHorizonPlayBtnVisible(canPlayHorizontal && !AndroidUtilities.isTablet(),videoSize)
    }

    fun checkAutoPlay(){
        // Re-read on every call, so auto-play follows the current foreground flag rather than the
        // value at construction.
        val isForeground = VoiceMuteController.instance.isForeground()
        FeedVideoManager.getCurrentAccountInstance().setAutoPlay(isForeground)
    }
}

/*
 * Keeps one callback slot per player event and gives subclasses notify methods that forward each
 * event, with this player as the source, to whatever listener currently fills that slot. Setters
 * from IMediaPlayer write the slots, notify methods read them, and release empties them all
 * through resetListeners. Each slot holds at most one listener, so a second set call replaces the
 * first, and an empty slot turns the matching notify call into a no-op.
 */
package com.lanmerex.player

import com.lanmerex.player.IMediaPlayer.*

abstract class AbstractMediaPlayer : IMediaPlayer {
    /**
     * One nullable field per event kind; null means nobody is told about that event.
     */
    private var mOnPreparedListener: OnPreparedListener? = null
    private var mOnBufferingUpdateListener: OnBufferingUpdateListener? = null
    private var mOnCompletionListener: OnCompletionListener? = null
    private var mOnSeekCompleteListener: OnSeekCompleteListener? = null
    private var mOnVideoSizeChangedListener: OnVideoSizeChangedListener? = null
    private var mOnErrorListener: OnErrorListener? = null
    private var onProgressUpdateListener: OnProgressUpdateListener? = null
    private var onPlayStateChangeListener: OnPlayStateChangeListener? = null
    private var onPlayerBuffingListener: OnPlayerBuffingListener? = null

    /**
     * Notify methods call the listener synchronously on the caller's thread and return after it
     * does; a listener that throws propagates into the subclass that fired the event.
     */
    fun notifyOnBufferingUpdate(percent: Float) {
        mOnBufferingUpdateListener?.onBufferingUpdate(this, percent)
    }

    fun notifyOnCompletion() {
        mOnCompletionListener?.onCompletion(this)
    }

    fun notifyOnError(msg: String) {
        mOnErrorListener?.onError(this, msg)
    }

    fun notifyOnPrepared() {
        mOnPreparedListener?.onPrepared(this)
    }

    fun notifyOnProgressUpdate(position: Long, duration: Long) {
        onProgressUpdateListener?.onProgressUpdate(this, position, duration)
    }

    fun notifyOnSeekComplete() {
        mOnSeekCompleteListener?.onSeekComplete(this)
    }

    fun notifyOnVideoSizeChanged(
        width: Int, height: Int, rotation: Int, pixelRatio: Float
    ) {
        mOnVideoSizeChangedListener?.onVideoSizeChanged(
            this, width, height, rotation, pixelRatio
        )
    }

    fun notifyPlayState(isPlaying: Boolean) {
        onPlayStateChangeListener?.onPlayStateChanged(this, isPlaying)
    }

    fun notifyPlayerBuffing(isBuffing: Boolean) {
        onPlayerBuffingListener?.onPlayerBuffing(this, isBuffing)
    }

    /**
     * Subclasses that override release must call super for the listener slots to be cleared; after
     * this, notify calls do nothing until the setters run again.
     */
    override fun release() {
        resetListeners()
    }

    /**
     * Open so subclasses holding more listeners can clear them too, calling super to keep these
     * nine slots emptied.
     */
    open fun resetListeners() {
        mOnPreparedListener = null
        mOnBufferingUpdateListener = null
        mOnCompletionListener = null
        mOnSeekCompleteListener = null
        mOnVideoSizeChangedListener = null
        mOnErrorListener = null
        onProgressUpdateListener = null
        onPlayStateChangeListener = null
        onPlayerBuffingListener = null
    }

    override fun setOnPreparedListener(onPreparedListener: OnPreparedListener?) {
        mOnPreparedListener = onPreparedListener
    }

    override fun setBufferingUpdateListener(onBufferingUpdateListener: OnBufferingUpdateListener?) {
        mOnBufferingUpdateListener = onBufferingUpdateListener
    }

    override fun setOnCompletionListener(onCompletionListener: OnCompletionListener?) {
        mOnCompletionListener = onCompletionListener
    }

    override fun setOnVideoSizeChangedListener(onVideoSizeChangedListener: OnVideoSizeChangedListener?) {
        mOnVideoSizeChangedListener = onVideoSizeChangedListener
    }

    override fun setOnErrorListener(onErrorListener: OnErrorListener?) {
        mOnErrorListener = onErrorListener
    }

    override fun setOnProgressUpdateListener(onProgressUpdateListener: OnProgressUpdateListener?) {
        this.onProgressUpdateListener = onProgressUpdateListener
    }

    /**
     * Fills the slot that notifyPlayState reads; passing null clears it.
     */
    override fun setOnPlayStartListener(onPlayStartChangeListener: OnPlayStateChangeListener?) {
        onPlayStateChangeListener = onPlayStartChangeListener
    }

    override fun setBuffingListener(onPlayerBuffingListener: OnPlayerBuffingListener?) {
        this.onPlayerBuffingListener = onPlayerBuffingListener

    }
}

/*
 * Hosts a VideoPlayerSeekBar inside a FrameLayout, drawing it in onDraw and passing touch events
 * to it. Drag callbacks from the seek bar go through seekBarDelegate, which forwards them to the
 * listener set with setSeekBarListener, or drops them when none is set. Accessibility progress
 * changes take the same route and also move the bar. The bar is created in init, and its size is
 * synced once, after the first post, from the measured size at that time.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import sizes.SizeUtils

import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.Components.FloatSeekBarAccessibilityDelegate
import org.telegram.ui.Components.VideoPlayerSeekBar

class SeekbarView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Created in initVideoPlayerSeekbar during init; onDraw and the accessibility delegate both
     * read it, so it must exist before either runs.
     */
    lateinit var videoPlayerSeekbar: VideoPlayerSeekBar
    private var seekBarListener: VideoPlayerSeekBar.SeekBarDelegate? = null

    val seekBarDelegate: VideoPlayerSeekBar.SeekBarDelegate = object : VideoPlayerSeekBar.SeekBarDelegate {
        override fun onSeekBarContinuousDrag(progress: Float) {
            seekBarListener?.onSeekBarContinuousDrag(progress)
        }

        override fun onSeekBarDrag(percentage: Float) {
            seekBarListener?.onSeekBarDrag(percentage)
        }
    }

    private val accessibilityDelegate = object : FloatSeekBarAccessibilityDelegate() {
        override fun getProgress(): Float {
            return videoPlayerSeekbar.progress
        }

        override fun setProgress(progress: Float) {
            // The listener is told first and the bar moves afterwards, so an accessibility change
            // reaches the listener the same way a drag does.
            seekBarDelegate.onSeekBarDrag(progress)
            videoPlayerSeekbar.progress = progress
            invalidate()
        }
    }

    init {
        setAccessibilityDelegate(accessibilityDelegate)
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)
        setWillNotDraw(false)
        initVideoPlayerSeekbar()
        // Posting delays the sync until after measurement. setSize is called only here, so a later
        // change in size is not passed to the bar.
        post { syncSeekbarSize(this) }
    }

    private fun syncSeekbarSize(view: SeekbarView) {
        view.videoPlayerSeekbar.setSize(view.measuredWidth, view.measuredHeight)
    }

    private fun initVideoPlayerSeekbar() {
        videoPlayerSeekbar = VideoPlayerSeekBar(this)
        videoPlayerSeekbar.setHorizontalPadding(AndroidUtilities.dp(2f))
        videoPlayerSeekbar.setColors(0x33ffffff, 0x33ffffff, -0x1, -0x1, -0x1, 0x59ffffff)
        videoPlayerSeekbar.setDelegate(seekBarDelegate)
    }

    /**
     * Unlike onTouchEvent, this passes the coordinates unshifted and does not invalidate.
     */
    fun dispatchTouch(action: Int, x: Float, y: Float) {
        videoPlayerSeekbar.onTouch(action, x, y)
    }

    fun getSeekBarListener() = seekBarListener

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        videoPlayerSeekbar.draw(canvas, this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // x is shifted by the same 2dp used as the bar's horizontal padding. A handled event stops
        // the parent from intercepting the rest of the gesture.
        if (videoPlayerSeekbar.onTouch(event.action, event.x - SizeUtils.dp(2f), event.y)) {
            parent.requestDisallowInterceptTouchEvent(true)
            invalidate()
            return true
        }
        return super.onTouchEvent(event)
    }

    fun setBufferedProgress(progress: Float) {
        videoPlayerSeekbar.setBufferedProgress(progress)
        invalidate()
    }

    fun setProgress(progress: Float) {
        videoPlayerSeekbar.progress = progress
        invalidate()
    }

    fun setSeekBarListener(seekBarListener: VideoPlayerSeekBar.SeekBarDelegate?) {
        this.seekBarListener = seekBarListener
    }
}

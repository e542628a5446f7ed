/*
 * Hosts a VideoPlayerSeekBar that is drawn into, and fed touches by, this FrameLayout instead of
 * being a child view. Drag callbacks go through seekBarDelegate to the optional seekBarListener,
 * and accessibility actions read and write the same progress. initSeekbar must run before anything
 * touches the lateinit videoPlayerSeekbar, which the init block ensures.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.Components.FloatSeekBarAccessibilityDelegate
import org.telegram.ui.Components.VideoPlayerSeekBar

class SeekbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    
    var seekBarListener: VideoPlayerSeekBar.SeekBarDelegate? = null
    
    lateinit var videoPlayerSeekbar: VideoPlayerSeekBar
    
    /**
     * Forwards every seek bar callback to seekBarListener; while that listener is null, callbacks
     * are dropped.
     */
    val seekBarDelegate = object : VideoPlayerSeekBar.SeekBarDelegate {
        override fun onSeekBarDrag(progress: Float) {
            seekBarListener?.onSeekBarDrag(progress)
        }
        
        override fun onSeekBarContinuousDrag(progress: Float) {
            seekBarListener?.onSeekBarContinuousDrag(progress)
        }
        
        override fun onSeekBarDragStart() {
            seekBarListener?.onSeekBarDragStart()
        }
        
        override fun onSeekBarDragEnd() {
            seekBarListener?.onSeekBarDragEnd()
        }
    }
    
    private val accessibilityDelegate: FloatSeekBarAccessibilityDelegate =
        object : FloatSeekBarAccessibilityDelegate() {
            override fun getProgress(): Float {
                return videoPlayerSeekbar.progress
            }
            
            // An accessibility adjustment is reported to the listener as a drag to the new value
            // before the bar moves and is redrawn.
            override fun setProgress(progress: Float) {
                seekBarDelegate.onSeekBarDrag(progress)
                videoPlayerSeekbar.progress = progress
                invalidate()
            }
        }
    
    init {
        setAccessibilityDelegate(accessibilityDelegate)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        // FrameLayout skips onDraw by default; clearing this flag lets onDraw paint the seek bar.
        setWillNotDraw(false)
        initSeekbar()
        // Posted so the size is set after the first layout, when the measured dimensions are
        // known; later size changes are passed on from onSizeChanged.
        post { videoPlayerSeekbar.setSize(measuredWidth, measuredHeight) }
    }
    
    fun initSeekbar() {
        videoPlayerSeekbar = VideoPlayerSeekBar(this).apply {
            setHorizontalPadding(AndroidUtilities.dp(2f).toFloat())
            setColors(
                0x33ffffff,
                0x33ffffff,
                -0x1,
                -0x1,
                -0x1,
                0x59ffffff
            )
            setDelegate(seekBarDelegate)
        }
    }
    
    /**
     * Passes coordinates unchanged, without the 2dp shift or the invalidate that onTouchEvent
     * applies.
     */
    public fun handleTouch(action: Int, x: Float, y: Float):Boolean {
        return videoPlayerSeekbar.onTouch(action, x, y)
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        videoPlayerSeekbar.setSize(w, h)
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        videoPlayerSeekbar.draw(canvas, this)
    }
    
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // x is moved 2dp left before hit testing. When the bar consumes the event, parents are
        // asked not to intercept, so a scrolling container cannot take over the drag.
        if (videoPlayerSeekbar.onTouch(event!!.action, event.x- AutoSizeEtx.dp(2f), event.y)) {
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
}

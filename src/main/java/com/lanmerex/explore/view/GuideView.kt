/*
 * Shows a tooltip bubble below an anchor view: one text child inside a rounded translucent
 * background, with an optional arrow pointing up at the anchor, hidden after a timeout. showGuide
 * keeps the anchor weakly and posts showRunnable, which records the anchor's window position and
 * size, shows the text, listens to the anchor's layout changes and schedules goneRunnable.
 * onLayout turns those window coordinates into this view's coordinates and places the bubble
 * inside the view's bounds, and onDraw paints it. Layout changes of the anchor or of this view
 * post runnables that refresh the stored positions and request a new layout.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import java.lang.ref.WeakReference
import java.util.Arrays
import kotlin.math.min
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities

class GuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr), View.OnLayoutChangeListener {
    private var radii = AutoSizeEtx.dpf2(8f)
    private var padding = AutoSizeEtx.dp(12f)
    var guideCallback: OnGuideCallback? = null

    init {
        setWillNotDraw(false)
    }

    private val locationTemp = intArrayOf(0, 0)
    private val locationMy = intArrayOf(0, 0)
    /**
     * Anchor in window coordinates as x, y, measured width, measured height; locationMy holds this
     * view's own window x and y, and locationTemp is a scratch buffer.
     */
    private val locationArch = intArrayOf(0, 0, 0, 0)
    /**
     * May be null, in which case onLayout uses an arrow height of 0 and no arrow is drawn.
     */
    private val arrowDrawable = ContextCompat.getDrawable(context, R.drawable.arrow_guide)
    private val bgDrawable = GradientDrawable().apply {
        cornerRadii = floatArrayOf(radii, radii, radii, radii, radii, radii, radii, radii)
        setColor(Color.parseColor("#99000000"))
    }
    private var arch: WeakReference<View>? = null
    private var archContent: CharSequence? = null
    /**
     * While false, every addView override drops its child, so outside code cannot add views to
     * this group.
     */
    private var enableAddView = false

    /**
     * Added while the flag is briefly true; it starts GONE, which isShowing reads as no guide
     * showing.
     */
    private val textView: TextView = TextView(context).apply {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12f))
        setTextColor(Color.WHITE)
        maxWidth = AutoSizeEtx.dp(145f)
        enableAddView = true
        this@GuideView.addView(this)
        visibility = View.GONE
        enableAddView = false
    }
    private var showDuration = 4 * 1000L

    fun getText(): TextView {
        return textView
    }

    /**
     * Notifies the callback before hiding, then detaches from the anchor so later anchor layout
     * changes are not delivered here.
     */
    private val goneRunnable = Runnable {
        guideCallback?.onGuideEnd()
        textView.visibility = View.GONE
        archContent = null
        arch?.get()?.removeOnLayoutChangeListener(this)
        arch = null
    }

    private val showRunnable = Runnable {
        // If the anchor was collected before this posted runnable ran, the guide ends instead of
        // showing.
        val view = arch?.get()
        if (view == null) {
            if (this.isShowing()) {
                goneRunnable.run()
            }
        } else {
            textView.text = archContent
            textView.visibility = View.VISIBLE
            // getLocationInWindow fills indices 0 and 1; the next two lines add width and height.
            view.getLocationInWindow(locationArch)
            locationArch[2] = view.measuredWidth
            locationArch[3] = view.measuredHeight
            //监听引用的 View 变化，当发生变动时，重新更新布局
            view.addOnLayoutChangeListener(this)
            postDelayed(goneRunnable, showDuration)
            guideCallback?.onGuideStart()
        }
    }

    /**
     * Ends the guide if the anchor is gone or no longer shown; otherwise it copies the anchor's
     * current window position and size into locationArch and requests a new layout.
     */
    private val archLayoutCheckRunnable = Runnable {
        val view = arch?.get()
        if (view == null || !view.isShown) {
            if (this.isShowing()) {
                goneRunnable.run()
            }
        } else {
            view.getLocationInWindow(locationTemp)
            if (!Arrays.equals(locationTemp, locationArch)) {
                locationArch[0] = locationTemp[0]
                locationArch[1] = locationTemp[1]
                locationArch[2] = view.measuredWidth
                locationArch[3] = view.measuredHeight
                this.requestLayout()
            }
        }
    }

    /**
     * Requests a layout only when this view's window position differs from the stored one, since
     * onLayout subtracts locationMy from the anchor position.
     */
    private val selfLayoutCheckRunnable = Runnable {
        this@GuideView.getLocationInWindow(locationTemp)
        if (!Arrays.equals(locationTemp, locationMy)) {
            locationMy[0] = locationTemp[0]
            locationMy[1] = locationTemp[1]
            this@GuideView.requestLayout()
        }
    }

    init {
        addOnLayoutChangeListener(this)
    }

    /**
     * Ends a guide that is already showing, cancelling its pending timeout, so the old timer cannot
     * hide the new one.
     */
    fun showGuide(arch: View, content: String) {
        if (this.isShowing()) {
            hideGuide()
        }
        this.arch = WeakReference(arch)
        this.archContent = content
        // Posted, so the anchor is measured and positioned on a later pass of the message queue,
        // not during this call.
        post(showRunnable)
    }

    fun hideGuide() {
        // Removes the pending timeout first so it cannot fire again later; goneRunnable runs even
        // when nothing is showing, so onGuideEnd fires anyway.
        removeCallbacks(goneRunnable)
        goneRunnable.run()
    }

    fun isShowing(): Boolean {
        return textView.visibility != View.GONE
    }

    override fun addView(child: View) {
        if (!enableAddView) return
        super.addView(child)
    }

    override fun addView(child: View, index: Int) {
        if (!enableAddView) return
        super.addView(child, index)
    }

    override fun addView(child: View, width: Int, height: Int) {
        if (!enableAddView) return
        super.addView(child, width, height)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        if (!enableAddView) return
        super.addView(child, params)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (!enableAddView) return
        super.addView(child, index, params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (textView.visibility != View.GONE) {
            this.measureChild(textView, widthMeasureSpec, heightMeasureSpec)
        }
        // An unspecified width falls back to the display width, and an unspecified height falls
        // back to the display height.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            //默认充满屏幕
            this.setMeasuredDimension(AndroidUtilities.displaySize.x, if (heightMode == MeasureSpec.UNSPECIFIED) AndroidUtilities.displaySize.y else heightSize)
        } else {
            this.setMeasuredDimension(widthSize, if (heightMode == MeasureSpec.UNSPECIFIED) AndroidUtilities.displaySize.y else heightSize)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (textView.visibility == View.GONE) {
            return
        }

        val archLeft = locationArch[0] - locationMy[0]
        val archTop = locationArch[1] - locationMy[1]

        val arrowHeight: Int = arrowDrawable?.intrinsicHeight ?: 0
        val archCenter = archLeft + locationArch[2] / 2

        // The bubble is centred under the anchor. Example: anchor x 100, width 80, this view at x
        // 0, text width 100, padding 12 gives archCenter 140, bLeft 78 and bRight 202.
        var bLeft = archCenter - textView.measuredWidth / 2 - padding
        var bTop = archTop + locationArch[3] + arrowHeight
        var bRight = archCenter + textView.measuredWidth / 2 + padding
        var bBottom = bTop + textView.measuredHeight + padding * 2

        // The right side is clamped before the left, so the left edge wins when the bubble is
        // wider than this view. Example: with width 190, bRight 202 shifts by 12 to give bLeft 66
        // and bRight 190.
        if (bRight > this.measuredWidth) {
            val delta = bRight - this.measuredWidth
            bLeft -= delta
            bRight = this.measuredWidth
        }
        if (bLeft < 0) {
            val delta = -bLeft
            bLeft = 0
            bRight += delta
        }
        if (bBottom > this.measuredHeight) {
            val delta = bBottom - this.measuredHeight
            bTop -= delta
            bBottom = this.measuredHeight
        }
        if (bTop < 0) {
            val delta = -bTop
            bTop = 0
            bBottom += delta
        }
        arrowDrawable?.let { arrow -> //绘制剪头样式
            val ay = bTop - archTop
            // ay minus the anchor height is the gap between the anchor's bottom and the bubble's
            // top. The arrow is hidden when clamping left that gap smaller than the arrow, or when
            // the arrow would reach into the rounded corners.
            if (ay - locationArch[3] < arrow.intrinsicHeight || archCenter - arrow.intrinsicWidth / 2 < bLeft + radii || archCenter + arrow.intrinsicWidth / 2 > bRight - radii) {
                arrow.setBounds(0, 0, 0, 0)
                val ndY = ay - locationArch[3]
                if (ndY > 0) {
                    // Without an arrow, a positive gap is closed by moving the bubble up onto the
                    // anchor's bottom, by no more than bTop so it stays at or below 0.
                    val msy = min(ndY, bTop)
                    bTop -= msy
                    bBottom -= msy
                }
            } else {
                // The arrow sits in the gap with its bottom edge on the bubble's top.
                arrow.setBounds(archCenter - arrow.intrinsicWidth / 2, bTop - arrow.intrinsicHeight, archCenter + arrow.intrinsicWidth / 2, bTop)
            }
        }

        bgDrawable.setBounds(bLeft, bTop, bRight, bBottom)

        textView.layout(bLeft + padding, bTop + padding, bRight - padding, bBottom - padding)
    }

    override fun onDraw(canvas: Canvas) {
        if (textView.visibility == View.GONE) {
            return
        }

        // The arrow lies above bTop, so it does not overlap the background; the text child is
        // drawn after onDraw returns.
        arrowDrawable?.draw(canvas)

        bgDrawable.draw(canvas)
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (!this.isShowing()) {
            return
        }

        // This listener is registered on this view and on the anchor. Checks are posted rather
        // than run here, and a callback from any other view unregisters the listener.
        if (v == arch?.get()) {
            post(archLayoutCheckRunnable)
        } else if (v == this) {
            post(selfLayoutCheckRunnable)
        } else {
            v?.removeOnLayoutChangeListener(this)
        }
    }

    /**
     * onGuideStart runs after the bubble is visible and the timeout is scheduled; onGuideEnd runs
     * whenever goneRunnable does.
     */
    interface OnGuideCallback {
        fun onGuideStart()
        fun onGuideEnd()
    }
}

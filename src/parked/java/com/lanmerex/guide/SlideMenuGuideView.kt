/*
 * Dims its whole area except a circle around a target view, then draws a connector with a dot
 * below that circle and three stacked guide rows beside the dot. show() stores the target and
 * requests layout. onLayout then builds the circle, connector and row positions into two paths,
 * and dispatchDraw paints the overlay around them before drawing the children. A 36dp child sits
 * over the circle and, like the three rows, forwards clicks to contentClickListener. Children can
 * only be added while the view is being constructed.
 */
package com.lanmerex.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import java.lang.ref.WeakReference
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ItemMenuGuideBinding
import org.telegram.ui.ActionBar.Theme

class SlideMenuGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {
    private val layoutInflater = LayoutInflater.from(context)

    /**
     * Held weakly so the overlay does not keep the target alive; null or a cleared reference means
     * the whole area is dimmed with no cut-out.
     */
    private var targetView: WeakReference<View>? = null

    /**
     * Screen coordinates of the target and of this view, filled in onLayout; their y difference
     * places the circle in local coordinates.
     */
    val targetPosition = IntArray(2)
    val position = IntArray(2)

    /**
     * path is the clipped-out circle; path1 holds what is painted white: the dark-theme ring, the
     * connector and the dot.
     */
    private val path = Path()
    private val path1 = Path()
    private val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.color_white)
        style = Paint.Style.FILL
    }

    private val topDistance = AutoSizeEtx.dp(8f)

    private val leftDistance = AutoSizeEtx.dp(6f)

    var contentClickListener: ContentClickListener? = null
        set(value) {
            field = value
            // One listener is shared by the click view and all three rows; it reads the property
            // at click time, so setting it to null silences clicks.
            val listener = View.OnClickListener {
                contentClickListener?.onClick(this)
            }
            targetClickView.setOnClickListener(listener)
            menuGuide.root.setOnClickListener(listener)
            settingGuide.root.setOnClickListener(listener)
            translateGuide.root.setOnClickListener(listener)
        }

    // Children may only be added while the view builds itself
    private var enableAddView = true

    /**
     * Each inflate attaches its row at once, which works only because enableAddView is still true
     * here.
     */
    private val menuGuide: ItemMenuGuideBinding = ItemMenuGuideBinding.inflate(layoutInflater, this, true)
    private val settingGuide: ItemMenuGuideBinding = ItemMenuGuideBinding.inflate(layoutInflater, this, true)
    private val translateGuide: ItemMenuGuideBinding = ItemMenuGuideBinding.inflate(layoutInflater, this, true)

    private val targetClickView = View(context).also {
        enableAddView = true
        addView(it, LayoutParams(AutoSizeEtx.dp(36f), AutoSizeEtx.dp(36f)))
        // From here on addView and addViewInLayout ignore new children.
        enableAddView = false
    }

    init {
        menuGuide.guideIcon.setImageResource(R.drawable.ic_lanmerex_guide_download)
        menuGuide.guideDesc.text = LocaleController.getString("lanmerex_guide_download",R.string.lanmerex_guide_download)

        settingGuide.guideIcon.setImageResource(R.drawable.ic_lanmerex_guide_setting)
        settingGuide.guideDesc.text = LocaleController.getString("lanmerex_guide_setting",R.string.lanmerex_guide_setting)

        translateGuide.guideIcon.setImageResource(R.drawable.ic_lanmerex_guide_translate)
        translateGuide.guideDesc.text = LocaleController.getString("lanmerex_guide_translate",R.string.lanmerex_guide_translate)
    }

    /**
     * A view that is not shown, or has zero width and zero height, is ignored and the previous
     * target stays; null clears the target.
     */
    fun show(view: View?) {
        if (view == null) {
            targetView = null
        } else if (view.isShown && (view.width != 0 || view.height != 0)) {
            targetView = WeakReference(view)
        } else {
            return
        }
        requestLayout()
        invalidate()
    }

    /**
     * Children get the parent's specs unchanged; the click view's fixed 36dp LayoutParams make it
     * measure 36dp square.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(targetClickView, widthMeasureSpec, heightMeasureSpec)
        measureChild(menuGuide.root, widthMeasureSpec, heightMeasureSpec)
        measureChild(settingGuide.root, widthMeasureSpec, heightMeasureSpec)
        measureChild(translateGuide.root, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            resolveSize(
                MeasureSpec.getMode(widthMeasureSpec),
                MeasureSpec.getSize(widthMeasureSpec),AndroidUtilities.displaySize.x),
            resolveSize(
                MeasureSpec.getMode(heightMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec),AndroidUtilities.displaySize.y))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val targetView = targetView?.get()
        path.reset()
        path1.reset()
        var left = 0
        var top = 0
        if (targetView != null) {
            targetView.getLocationOnScreen(targetPosition)
            getLocationOnScreen(position)
            // A 36dp circle centred on the target view
            val rectF = AndroidUtilities.rectTmp.apply {
                // x starts at 0, not at the target's x, so the circle's centre x is half the
                // target's width and only y follows the target. Example: target at screen y 300
                // with height 48px and this view at y 100 give top 200 and centre y 224, so the
                // circle spans 224 - 18dp to 224 + 18dp.
                this.left = AutoSizeEtx.dp(0f).toFloat()
                this.top = (targetPosition[1] - position[1]).toFloat()
                right = this.left + targetView.width
                bottom = this.top + targetView.height

                val dx = centerX()
                this.left = dx - AutoSizeEtx.dp(18f)
                this.right = dx + AutoSizeEtx.dp(18f)

                val dy = centerY()

                this.top = dy - AutoSizeEtx.dp(18f)
                this.bottom = dy + AutoSizeEtx.dp(18f)
            }

            // The click view covers exactly the circle's bounding box.
            targetClickView.layout(
                rectF.left.toInt(),
                rectF.top.toInt(),
                rectF.left.toInt() + targetClickView.measuredWidth,
                rectF.top.toInt() + targetClickView.measuredHeight
            )

            path.addCircle(rectF.centerX(), rectF.centerY(), AutoSizeEtx.dp(18F).toFloat(), Path.Direction.CW)
            // A 19dp circle goes into path1, but the inner 18dp is clipped out when drawn, so only
            // a 1dp ring shows.
            if (Theme.getActiveTheme()?.isDark == true){
                path1.addCircle(rectF.centerX(), rectF.centerY(), (AutoSizeEtx.dp(18F) + AutoSizeEtx.dp(1F)).toFloat(), Path.Direction.CW)
            }

            // Connector line below the circle, ending in a small dot
            rectF.left = rectF.centerX() - AutoSizeEtx.dp(0.5F)
            // The connector is 1dp wide, centred on the circle, and runs 17dp down from the
            // circle's bottom; the 3dp-radius dot is centred 3dp below its end.
            rectF.right = rectF.left + AutoSizeEtx.dp(1f)

            rectF.top = rectF.bottom
            rectF.bottom = rectF.top + AutoSizeEtx.dp(17f)

            path1.addRect(rectF, Path.Direction.CW)

            path1.addCircle(rectF.centerX(), rectF.bottom + AutoSizeEtx.dp(3F), AutoSizeEtx.dp(3f).toFloat(), Path.Direction.CW)

            // Rows start 9dp right of the connector (dot radius plus leftDistance), and the first
            // row is centred on the dot using translateGuide's measured height.
            left = (rectF.centerX() + AutoSizeEtx.dp(3f) + leftDistance).toInt()

            top = (rectF.bottom + AutoSizeEtx.dp(3F)).toInt() - translateGuide.root.measuredHeight / 2

        } else {
            // With no target, the click view and the rows stack from the top-left corner.
            targetClickView.layout(0, 0, targetClickView.measuredWidth, targetClickView.measuredHeight)
        }
        menuGuide.root.layout(left, top, left + menuGuide.root.measuredWidth, top + menuGuide.root.measuredHeight)
        // height was just set by the layout call above, so each row starts topDistance (8dp) below
        // the previous one.
        top += menuGuide.root.height + topDistance
        settingGuide.root.layout(left, top, left + settingGuide.root.measuredWidth, top + settingGuide.root.measuredHeight)
        top += settingGuide.root.height + topDistance
        translateGuide.root.layout(left, top, left + translateGuide.root.measuredWidth, top + translateGuide.root.measuredHeight)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val targetView = targetView?.get()
        if (targetView != null) {
            // Dim everything except the highlighted circle around the target
            canvas.save()
            // restore() undoes this clip, so the children drawn by super.dispatchDraw are not
            // clipped; API 26 and up use clipOutPath, older versions the DIFFERENCE region op.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.clipOutPath(path)
            } else {
                canvas.clipPath(path, Region.Op.DIFFERENCE)
            }
            canvas.drawColor(Color.parseColor("#80000000"))
            // path1 is painted inside the same clip, so none of it shows inside the cut-out
            // circle.
            canvas.drawPath(path1, pathPaint)
            canvas.restore()
        } else {
            canvas.drawColor(Color.parseColor("#80000000"))
        }
        super.dispatchDraw(canvas)
    }

    /**
     * Any child offered after construction is dropped without notice.
     */
    override fun addView(child: View?, index: Int, params: LayoutParams?) {
        if (!enableAddView) {
            return
        }
        super.addView(child, index, params)
    }

    /**
     * Returns false instead of adding once adding is closed.
     */
    override fun addViewInLayout(child: View?, index: Int, params: LayoutParams?, preventRequestLayout: Boolean): Boolean {
        if (!enableAddView) {
            return false
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout)
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return super.generateLayoutParams(attrs)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return super.generateLayoutParams(p)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return super.generateDefaultLayoutParams()
    }

    /**
     * Example: an UNSPECIFIED spec with size 0 gives the display dimension, while AT_MOST 1000
     * gives 1000.
     */
    private fun resolveSize(mode: Int, size: Int, display: Int): Int {
        return if (mode == MeasureSpec.UNSPECIFIED && size == 0){
            display
        }else{
            size
        }
    }

    /**
     * Receives the overlay itself, whichever of the circle or the rows was clicked.
     */
    interface ContentClickListener{
        fun onClick(view: View)
    }

}

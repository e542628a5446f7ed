/*
 * Shows a translucent tip bubble, with an optional arrow, next to an anchor view inside this view.
 * showAt stores the anchor, text and config, then posts showRunnable. showRunnable snapshots the
 * anchor's screen bounds, reveals the only child TextView, watches the anchor's layout and
 * schedules the auto-hide. Measure, layout and draw skip the bubble while the text is GONE.
 * hideGuide reverses the show and notifies guideCallback.
 */
package app.ui2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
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
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R

open class GuideView @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = 0,
) : ViewGroup(context, attrs, defStyle), View.OnLayoutChangeListener
{
	private val bubbleDrawable: Drawable

	private val arrowDrawable: Drawable?

	private val textView: TextView
	private var anchorRef: WeakReference<View>? = null
	private var guideText: CharSequence? = null
	private var config: GuideConfig = DEFAULT_CONFIG
	private val tmpLocation = IntArray(2)
	private val viewLocation = IntArray(2)
	// Holds the anchor's screen x, screen y, width and height, taken once per show; onLayout never
	// re-reads the anchor itself.
	private val anchorBounds = IntArray(4)
	// A left of Int.MIN_VALUE means this view was never laid out, which forces the first read of
	// its screen position into viewLocation.
	private val lastLayoutBounds = Rect(Int.MIN_VALUE, 0, 0, 0)
	// Also keeps the arrow at least this far from the bubble's rounded ends.
	private var cornerRadius = AutoSizeEtx.dpf2(8f)

	private val hideRunnable = Runnable { hideGuide() }
	interface GuideCallback
	{
		fun onGuideEnd()

		fun onGuideStart()
	}

	var guideCallback: GuideCallback? = null

	// Replaces any pending or current guide by cancelling both runnables first. An unmeasured view
	// (width or height 0) delays the show by 300 ms instead of a single loop pass.
	fun showAt(arch: View, content: String, cfg: GuideConfig? = null)
	{
		if (isShowing())
		{
			removeCallbacks(hideRunnable)
			hideGuide()
		}
		anchorRef = WeakReference(arch)
		guideText = content
		config = cfg ?: DEFAULT_CONFIG
		removeCallbacks(showRunnable)
		removeCallbacks(hideRunnable)
		if (measuredWidth == 0 || measuredHeight == 0)
		{
			postDelayed(showRunnable, 300)
		} else
		{
			post(showRunnable)
		}
	}

	// Revealing the text lets the measure, layout and draw passes, which skip a GONE text, place
	// the bubble. A cleared anchor hides any current guide instead.
	private val showRunnable = Runnable {
		val anchor = anchorRef?.get()
		if (anchor == null)
		{
			if (isShowing())
			{
				hideRunnable.run()
			}
			return@Runnable
		}
		textView.text = guideText
		textView.maxWidth = config.maxTextWidthPx
		textView.visibility = VISIBLE

		// These are screen coordinates, so onLayout subtracts this view's own screen position from
		// them.
		anchor.getLocationOnScreen(anchorBounds)
		anchorBounds[2] = anchor.measuredWidth
		anchorBounds[3] = anchor.measuredHeight

		anchor.addOnLayoutChangeListener(this)
		postDelayed(hideRunnable, config.duration)
		guideCallback?.onGuideStart()
	}

	// Hides at once and calls onGuideEnd even if nothing was showing.
	fun dismiss()
	{
		removeCallbacks(showRunnable)
		removeCallbacks(hideRunnable)
		hideRunnable.run()
	}

	fun isShowing(): Boolean
	{
		return textView.visibility != GONE
	}

	private fun hideGuide()
	{
		guideCallback?.onGuideEnd()
		textView.visibility = GONE
		guideText = null
		anchorRef?.get()?.removeOnLayoutChangeListener(this)
		anchorRef = null
	}

	private val dismissRunnable = Runnable {
		hideRunnable.run()
	}

	fun scheduleDismiss()
	{
		if (isShowing())
		{
			post(dismissRunnable)
		}
	}

	// Only init opens this gate, so the TextView stays the only child and outside addView calls
	// are dropped.
	private var addingAllowed = false

	override fun addView(child: View)
	{
		if (!addingAllowed)
		{
			return
		}
		super.addView(child)
	}

	override fun addView(child: View, index: Int)
	{
		if (!addingAllowed)
		{
			return
		}
		super.addView(child, index)
	}

	override fun addView(child: View, width: Int, height: Int)
	{
		if (!addingAllowed)
		{
			return
		}
		super.addView(child, width, height)
	}

	override fun addView(child: View, params: LayoutParams)
	{
		if (!addingAllowed)
		{
			return
		}
		super.addView(child, params)
	}

	override fun addView(child: View, index: Int, params: LayoutParams)
	{
		if (!addingAllowed)
		{
			return
		}
		super.addView(child, index, params)
	}

	// The arrow is drawn first so the bubble covers any overlap. Above the anchor, the same
	// drawable is turned 180° about its centre, and zero bounds draw nothing.
	override fun onDraw(canvas: Canvas)
	{
		if (textView.visibility == GONE)
		{
			return
		}
		arrowDrawable?.let {
			if (config.toTop)
			{
				canvas.save()
				val removeBounds = it.bounds
				canvas.rotate(180f, removeBounds.centerX().toFloat(), removeBounds.centerY().toFloat())
				it.draw(canvas)
				canvas.restore()
			} else
			{
				it.draw(canvas)
			}
		}
		bubbleDrawable.draw(canvas)
	}

	// Example below the anchor: anchor at screen (100,500) sized 80×40, view at (0,0), text
	// 120×30, paddings 12 and arrow 20×10. This gives centerX 140, a bubble from 68 to 212 wide
	// and from 550 to 604 high.
	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
	{
		if (textView.visibility == GONE)
		{
			return
		}
		if (lastLayoutBounds.left == Int.MIN_VALUE || lastLayoutBounds.left != l || lastLayoutBounds.top != t || lastLayoutBounds.right != r || lastLayoutBounds.bottom != b)
		{
			lastLayoutBounds.set(l, t, r, b)
			getLocationOnScreen(viewLocation)
		}

		val translateX = anchorBounds[0] - viewLocation[0]
		val translateY = anchorBounds[1] - viewLocation[1]

		val arrowHeight = arrowDrawable?.intrinsicHeight ?: 0

		val centerX = translateX + anchorBounds[2] / 2

		var bubbleLeft = centerX - textView.measuredWidth / 2 - config.paddingStart
		var bubbleRight = centerX + textView.measuredWidth / 2 + config.paddingEnd

		var bubbleTop: Int
		var bubbleBottom: Int

		if (config.toTop)
		{
			bubbleBottom = translateY - arrowHeight
			bubbleTop = bubbleBottom - textView.measuredHeight - config.paddingTop - config.paddingBottom
		} else
		{
			bubbleTop = translateY + anchorBounds[3] + arrowHeight
			bubbleBottom = bubbleTop + textView.measuredHeight + config.paddingTop + config.paddingBottom
		}

		// Clamping runs right edge, then rightMargin, then left edge, so an over-wide bubble
		// sticks to the left; vertically the top edge wins.
		if (bubbleRight > measuredWidth)
		{
			val diff = bubbleRight - measuredWidth
			bubbleRight -= diff
			bubbleLeft -= diff
		}
		if (config.rightMargin > 0)
		{
			bubbleRight -= config.rightMargin
			bubbleLeft -= config.rightMargin
		}
		if (bubbleLeft < 0)
		{
			val diff = -bubbleLeft
			bubbleLeft += diff
			bubbleRight += diff
		}
		if (bubbleBottom > measuredHeight)
		{
			val diff = bubbleBottom - measuredHeight
			bubbleBottom -= diff
			bubbleTop -= diff
		}
		if (bubbleTop < 0)
		{
			val diff = -bubbleTop
			bubbleTop += diff
			bubbleBottom += diff
		}

		// 箭头放置没问题的话就放着 有问题就移除箭头
		if (config.toTop)
		{
			// When the arrow can't be shown it gets zero bounds, and the bubble drops by the gap
			// to touch the anchor, stopping at this view's bottom.
			arrowDrawable?.let {
				// 确认有没有这个空位
				val arrowSpace = translateY - bubbleBottom
				// 剩余空位放得下箭头
				val validSpace = arrowSpace >= it.intrinsicHeight

				val arrowLeft = centerX - it.intrinsicWidth / 2
				val arrowRight = centerX + it.intrinsicWidth / 2

				// 箭头不能跑到背景之外去
				val validPos = arrowLeft >= bubbleLeft + cornerRadius && arrowRight <= bubbleRight - cornerRadius

				if (validSpace && validPos)
				{
					it.setBounds(arrowLeft, bubbleBottom, arrowRight, bubbleBottom + it.intrinsicHeight)
				} else
				{
					it.setBounds(0, 0, 0, 0)
					if (arrowSpace > 0)
					{
						val validTransY = min(arrowSpace, measuredHeight - bubbleBottom)
						bubbleTop += validTransY
						bubbleBottom += validTransY
					}
				}
			}
		} else
		{
			// Here the gap includes the anchor height. In the example, 550-500-40 = 10 fits the
			// arrow, whose bounds become (130,540,150,550).
			arrowDrawable?.let {
				// 确认有没有这个空位
				val arrowSpace = bubbleTop - translateY
				// 剩余空位放得下箭头
				val validSpace = arrowSpace - anchorBounds[3] >= it.intrinsicHeight

				val arrowLeft = centerX - it.intrinsicWidth / 2
				val arrowRight = centerX + it.intrinsicWidth / 2

				// 箭头不能跑到背景之外去
				val validPos = arrowLeft >= bubbleLeft + cornerRadius && arrowRight <= bubbleRight - cornerRadius

				if (validSpace && validPos)
				{
					it.setBounds(arrowLeft, bubbleTop - it.intrinsicHeight, arrowRight, bubbleTop)
				} else
				{
					it.setBounds(0, 0, 0, 0)
					// Without the arrow, the bubble rises by the spare gap under the anchor.
					val validTransY = arrowSpace - anchorBounds[3]
					if (validTransY > 0)
					{
						// Capped at bubbleTop so bubbleTop never goes below 0.
						val validTransY = min(validTransY, bubbleTop)
						bubbleTop -= validTransY
						bubbleBottom -= validTransY
					}
				}
			}
		}

		bubbleDrawable.setBounds(bubbleLeft, bubbleTop, bubbleRight, bubbleBottom)

		textView.layout(bubbleLeft + config.paddingStart, bubbleTop + config.paddingTop, bubbleRight - config.paddingEnd, bubbleBottom - config.paddingBottom)
	}

	// A layout change of the current anchor posts a dismiss, since anchorBounds would then be
	// stale. Callbacks from an earlier anchor that showAt replaced just unregister that anchor.
	override fun onLayoutChange(
		v: View?,
		left: Int,
		top: Int,
		right: Int,
		bottom: Int,
		oldLeft: Int,
		oldTop: Int,
		oldRight: Int,
		oldBottom: Int,
	)
	{
		if (isShowing())
		{
			if (v == anchorRef?.get())
			{
				post(dismissRunnable)
			} else
			{
				v?.removeOnLayoutChangeListener(this)
			}
		}
	}

	// UNSPECIFIED sizes fall back to the display size. The text is measured with the incoming
	// specs and narrowed by its maxWidth.
	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
	{
		var widthSize = MeasureSpec.getSize(widthMeasureSpec)
		val widthMode = MeasureSpec.getMode(widthMeasureSpec)

		var heightSize = MeasureSpec.getSize(heightMeasureSpec)
		val heightMode = MeasureSpec.getMode(heightMeasureSpec)

		if (widthMode == MeasureSpec.UNSPECIFIED)
		{
			widthSize = AndroidUtilities.displaySize.x
		}
		if (heightMode == MeasureSpec.UNSPECIFIED)
		{
			heightSize = AndroidUtilities.displaySize.y
		}
		if (textView.visibility != GONE)
		{
			measureChild(textView, widthMeasureSpec, heightMeasureSpec)
		}
		setMeasuredDimension(widthSize, heightSize)
	}

	// Paddings and widths are pixel values, duration is the auto-hide delay in ms, and rightMargin
	// shifts the bubble left after right-edge clamping.
	data class GuideConfig(
		val toTop: Boolean = false,
		val paddingStart: Int = AutoSizeEtx.dp(12f), val paddingTop: Int = AutoSizeEtx.dp(12f), val paddingEnd: Int = AutoSizeEtx.dp(12f), val paddingBottom: Int = AutoSizeEtx.dp(12f),
		val duration: Long = 4000L,
		val maxTextWidthPx: Int = AutoSizeEtx.dp(145f),
		val rightMargin: Int = 0,
	)

	companion object
	{
		private val DEFAULT_CONFIG = GuideConfig()
	}

	init
	{
		// A ViewGroup skips onDraw otherwise, and onDraw paints the bubble and arrow.
		setWillNotDraw(false)
		arrowDrawable = ContextCompat.getDrawable(context, R.drawable.arrow_guide)
		bubbleDrawable = GradientDrawable().apply {
			cornerRadii = FloatArray(8).apply {
				Arrays.fill(this, cornerRadius)
			}
			setColor(Color.parseColor("#99000000"))
		}

		textView = TextView(context).apply {
			layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
			setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12f))
			setTextColor(Color.WHITE)
			// addView here resolves to GuideView's own override, hence the gate. Starting GONE
			// makes isShowing false.
			addingAllowed = true
			addView(this)
			addingAllowed = false
			visibility = GONE
		}

	}
}

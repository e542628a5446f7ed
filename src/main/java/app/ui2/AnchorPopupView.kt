/*
 * Positions a single content child as a rounded bubble beside an anchor view, with a small arrow
 * pointing at the anchor. setAnchor stores the anchor and its params and records the screen
 * positions of the anchor and its root. onMeasure and onLayout read those positions, so
 * updateAnchorLocation must be called again whenever the anchor moves. onMeasure reserves room for
 * the anchor offset, margins and arrow, and onLayout centres the content on the anchor and clamps
 * it within the side margins. onDraw paints the background and arrow at the bounds that onLayout
 * set, and the showArrow flag is recomputed on every measure and layout pass.
 */
package app.ui2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import java.lang.ref.WeakReference
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import skin.widget.SkinViewGroup

class AnchorPopupView(context: Context) : SkinViewGroup(context) {

    /**
     * The one child that gets laid out, kept in step with the child list by onViewAdded and
     * onViewRemoved.
     */
    var contentView: View? = null

    /**
     * Held weakly so the popup does not keep the anchor alive; once it is cleared, layout places
     * the content at the margins without an arrow.
     */
    var anchorView: WeakReference<View>? = null
    var anchorParams: AnchorParams? = null
    private val defaultAnchorParams = AnchorParams()

    private var arrowDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.lanmerex_popup_arrow)
    /**
     * Serves as the background corner radius and as the minimum gap kept between the arrow and
     * either rounded side of the content.
     */
    private val arrowMargin = AutoSizeEtx.dpf2(6F)

    private var backgroundDrawable: GradientDrawable = GradientDrawable()

    init {
        // All eight values (x and y radii for four corners) equal arrowMargin, so every corner is
        // rounded the same.
        backgroundDrawable.cornerRadii = FloatArray(8) { arrowMargin }
        backgroundDrawable.setColor(Color.parseColor("#4F4F4F"))
        // ViewGroups skip onDraw by default; without this the background and arrow would never be
        // painted.
        setWillNotDraw(false)
    }

    /**
     * Margins keep the content away from this view's edges and from the anchor, toBottom places
     * the content below the anchor (above when false), and arrowOffsetX shifts only the arrow
     * sideways.
     */
    data class AnchorParams(
        val leftMargin: Int = 0,
        val topMargin: Int = 0,
        val rightMargin: Int = 0,
        val bottomMargin: Int = 0,
        val toBottom: Boolean = true,
        val arrowOffsetX: Int = 0,
    )

    val effectiveAnchorParams: AnchorParams
        get() = anchorParams ?: defaultAnchorParams

    /**
     * Filled by updateAnchorLocation; layout takes the anchor's y minus the root's y as the
     * anchor's top, while the anchor's x is used as is.
     */
    private val rootLocation = IntArray(2)
    private val anchorLocation = IntArray(2)

    fun setAnchor(anchorView: WeakReference<View>?, params: AnchorParams?) {
        this.anchorView = anchorView
        anchorParams = params

        updateAnchorLocation()
    }

    fun updateAnchorLocation() {
        val anchor = anchorView?.get()
        // With no anchor both positions reset to zero so stale coordinates from an earlier anchor
        // are not reused.
        if (anchor == null) {
            anchorLocation[0] = 0
            anchorLocation[1] = 0

            rootLocation[0] = 0
            rootLocation[1] = 0
        } else {
            anchor.getLocationOnScreen(anchorLocation)
            anchor.rootView.getLocationOnScreen(rootLocation)
        }
        // Measure and layout both depend on these positions, so a new pass is requested.
        requestLayout()
    }

    private var showArrow = true

    override fun applySkin() {
        super.applySkin()
    }

    /**
     * Children get MarginLayoutParams so that measureChildWithMargins in onMeasure can read their
     * margins.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT)
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?): ViewGroup.LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun onDraw(canvas: Canvas) {
        // The background is drawn first so the arrow appears on top of it.
        backgroundDrawable.draw(canvas)

        val anchorParams = effectiveAnchorParams
        val arrow = arrowDrawable
        if (showArrow && arrow != null) {
            if (anchorParams.toBottom) {
                arrow.draw(canvas)
            } else {
                // The arrow asset points up; flip it when the popup sits above the anchor.
                canvas.save()
                canvas.rotate(180F, arrow.bounds.exactCenterX(), arrow.bounds.exactCenterY())
                arrow.draw(canvas)
                canvas.restore()
            }
        }
    }

    /**
     * Places the content and arrow, turning showArrow off whenever the arrow has no drawable, no
     * anchor, or would have to slide past the content's rounded edge.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val contentView = contentView
        if (contentView == null || contentView.visibility == GONE) {
            showArrow = false
            return
        }
        val arrowDrawable = arrowDrawable
        val anchorView = anchorView?.get()
        val anchorParams = effectiveAnchorParams

        if (arrowDrawable == null) {
            showArrow = false
        }
        var contentLeft: Int
        var contentTop: Int
        var contentRight: Int
        var contentBottom: Int
        if (anchorView == null) {
            showArrow = false

            contentLeft = anchorParams.leftMargin
            contentTop = anchorParams.topMargin

            contentRight = contentLeft + contentView.measuredWidth
            contentBottom = contentTop + contentView.measuredHeight
        } else {
            // For example, an anchor at x 100 with width 40 gives a centre of 120.
            val anchorCenterX = (anchorLocation[0] + anchorView.measuredWidth / 2)

            // How far the content may shift sideways before the arrow would leave its rounded edge.
            val maxArrowOffset = if (showArrow) {
                // For example, content 200 wide, an arrow 24 wide and arrowMargin 6 give (200 -
                // 24) / 2 - 6 = 82; a negative result means the content is too narrow for the
                // arrow.
                val maxOffset = ((contentView.measuredWidth - arrowDrawable!!.intrinsicWidth) / 2 - arrowMargin).toInt()
                if (maxOffset < 0) {
                    showArrow = false
                }
                maxOffset
            } else {
                // Without an arrow, any sideways shift is allowed.
                Int.MAX_VALUE
            }

            contentLeft = (anchorCenterX - contentView.measuredWidth / 2)
            // How far the centred content crosses the left margin: with a centre of 120, width 200
            // and leftMargin 0, contentLeft is -20, so offX is 20, the content moves right by 20
            // and the arrow stays, since 20 is within 82.
            val offX = -(contentLeft - anchorParams.leftMargin)

            if (offX > 0) {
                if (offX > maxArrowOffset) {
                    showArrow = false
                }
                contentLeft += offX
            }
            contentRight = contentLeft + contentView.measuredWidth


            // How far the right edge crosses this view's width minus rightMargin; the content then
            // moves left by that amount, which can undo part of the left shift when the content is
            // wider than the space.
            val offR = -((right - left) - anchorParams.rightMargin - contentRight)
            if (offR > 0) {
                if (offR > maxArrowOffset) {
                    showArrow = false
                }
                contentRight -= offR
                contentLeft -= offR
            }

            // Below the anchor, the content starts after the anchor's bottom, topMargin and the
            // arrow height, which leaves the arrow between the anchor and the content.
            if (anchorParams.toBottom) {
                contentTop = (
                    (anchorLocation[1] - rootLocation[1]) +
                        anchorView.measuredHeight +
                        anchorParams.topMargin +
                        if (showArrow) {
                            arrowDrawable!!.intrinsicHeight
                        } else {
                            0
                        }
                    )

                contentBottom = contentTop + contentView.measuredHeight
            } else {
                // Above the anchor, the content's bottom sits bottomMargin above the anchor's top,
                // plus the arrow height when the arrow is shown, which leaves the arrow between
                // the content and the anchor.
                contentBottom = (
                    (anchorLocation[1] - rootLocation[1]) -
                        anchorParams.bottomMargin -
                        if (showArrow) {
                            arrowDrawable!!.intrinsicHeight
                        } else {
                            0
                        }
                    )

                contentTop = contentBottom - contentView.measuredHeight
            }



            if (showArrow) {
                // The arrow stays centred on the anchor plus arrowOffsetX, however far the content
                // was shifted, so it keeps pointing at the anchor.
                val arrowLeft = (
                    anchorCenterX -
                        arrowDrawable!!.intrinsicWidth / 2 +
                        anchorParams.arrowOffsetX
                    )

                val arrowRight = arrowLeft + arrowDrawable.intrinsicWidth

                val arrowTop: Int
                val arrowBottom: Int

                if (anchorParams.toBottom) {
                    arrowTop = (
                        (anchorLocation[1] - rootLocation[1]) +
                            anchorView.measuredHeight +
                            anchorParams.topMargin
                        )
                    arrowBottom = arrowTop + arrowDrawable.intrinsicHeight
                } else {
                    arrowBottom = anchorLocation[1] - rootLocation[1] - anchorParams.bottomMargin
                    arrowTop = arrowBottom - arrowDrawable.intrinsicHeight
                }

                arrowDrawable.setBounds(arrowLeft, arrowTop, arrowRight, arrowBottom)
            }
        }

        contentView.layout(contentLeft, contentTop, contentRight, contentBottom)
        // The background covers exactly the content's rectangle.
        backgroundDrawable.setBounds(contentLeft, contentTop, contentRight, contentBottom)
    }

    /**
     * Measures the content after subtracting the space the anchor, margins and arrow use, and
     * decides provisionally whether the arrow fits; onLayout may still hide it.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)

        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        val contentView = contentView
        showArrow = false

        // With no visible content, the view takes the size it is given, or the real screen size
        // when a dimension is unspecified with size 0.
        if (contentView == null || contentView.visibility == GONE) {
            val realScreenSize = AndroidUtilities.getRealScreenSize()
            setMeasuredDimension(
                if (widthMode == MeasureSpec.UNSPECIFIED && widthSize == 0) {
                    realScreenSize.x
                } else {
                    widthSize
                },
                if (heightMode == MeasureSpec.UNSPECIFIED && heightSize == 0) {
                    realScreenSize.y
                } else {
                    heightSize
                }
            )
            return
        }
        val arrowDrawable = arrowDrawable
        // Space taken up by the anchor above the content (or below it, when placed above the anchor).
        val maxAnchorHeight: Int = if (effectiveAnchorParams.toBottom) {
            ((anchorLocation[1] - rootLocation[1]) + (anchorView?.get()?.measuredHeight ?: 0)).coerceAtLeast(0)
        } else {
            (anchorLocation[1] - rootLocation[1]).coerceAtLeast(0)
        }

        // Passed to measureChildWithMargins as already-used height, so the content is measured
        // against what remains after the anchor and the margins.
        var maxContentHeight = maxAnchorHeight + effectiveAnchorParams.run { topMargin + bottomMargin }
        val contentMaxWidth = effectiveAnchorParams.run { leftMargin + rightMargin }

        if (arrowDrawable != null) {
            showArrow = true
            // The arrow needs its own width plus the rounded corners on both sides.
            val arrowMinLength = (arrowDrawable.intrinsicWidth + arrowMargin * 2).toInt()
            // A bounded width smaller than the arrow plus both corner gaps drops the arrow.
            if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < arrowMinLength) {
                showArrow = false
            }
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            if (showArrow) {
                maxContentHeight += arrowDrawable!!.intrinsicHeight
            }
            measureChildWithMargins(contentView, widthMeasureSpec, contentMaxWidth, heightMeasureSpec, maxContentHeight)
        } else {
            if (showArrow) {
                // A bounded height smaller than the arrow drops the arrow rather than reserving
                // room for it.
                if (heightSize < arrowDrawable!!.intrinsicHeight) {
                    showArrow = false
                } else {
                    maxContentHeight += arrowDrawable.intrinsicHeight
                }
            }
            measureChildWithMargins(contentView, widthMeasureSpec, contentMaxWidth, heightMeasureSpec, maxContentHeight)
        }
        setMeasuredDimension(
            if (widthMode == MeasureSpec.UNSPECIFIED && widthSize == 0) {
                // An unspecified zero width becomes the content width plus both side margins.
                contentMaxWidth + contentView.measuredWidth
            } else {
                widthSize
            },
            if (heightMode == MeasureSpec.UNSPECIFIED && heightSize == 0) {
                maxContentHeight + contentView.measuredHeight
            } else {
                heightSize
            }
        )
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)

        // Any newly added view becomes the content; a previous child is not removed here.
        if (child != contentView) {
            contentView = child
        }
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)

        if (child == contentView) {
            contentView = null
        }
    }

    fun setBgAlpha(alpha: Int) {
        // Fades only the arrow and background, not the content child.
        arrowDrawable?.alpha = alpha
        backgroundDrawable.alpha = alpha
        invalidate()
    }

    fun setColorFilter(colorFilter: ColorFilter?) {
        arrowDrawable?.colorFilter = colorFilter
        backgroundDrawable.colorFilter = colorFilter
        invalidate()
    }

    fun setContent(content: View?) {
        if (content != contentView) {
            // Removing the old child clears contentView through onViewRemoved, and adding the new
            // one sets it through onViewAdded; passing null only removes the old child.
            contentView?.let { removeView(it) }
            if (content != null) {
                addView(content)
            }
        }
    }
}

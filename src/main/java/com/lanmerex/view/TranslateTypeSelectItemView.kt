/*
 * Draws a selectable card: the current chat wallpaper inset by 4dp and clipped to a rounded
 * rectangle, a message-bubble shape behind a vertical title and description block, a thin divider
 * between the two texts when the description is shown, and a rounded stroke border while selected.
 * onLayout rebuilds the clip path that onDraw clips the wallpaper with, so the wallpaper is drawn
 * only after a layout pass of sufficient size. When a new wallpaper arrives during a theme
 * animation, onDraw fades it in over the drawable held in previousBackgroundDrawable, using
 * parentLayout's themeAnimationValue. Disposables returned by gradient wallpapers are kept in two
 * fields and released on detach or when the fade completes.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import app.common.DensityUtils

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.ActionBar.INavigationLayout
import org.telegram.ui.ActionBar.MessageDrawable
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.BackgroundGradientDrawable
import org.telegram.ui.Components.MotionBackgroundDrawable
import org.telegram.ui.Stories.recorder.StoryEntry

import skin.support.widget.SkinCompatFrameLayout

class TranslateTypeSelectItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    SkinCompatFrameLayout(context, attrs) {
    /**
     * Rounded rectangle covering the area inside backgroundInset; reset and refilled on each
     * onLayout and used by onDraw to clip every wallpaper pass.
     */
    private val clipPath = Path()
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Radius of clipPath: the smaller of half the inner width and 8dp, computed in onLayout.
     */
    private var roundRadius = 0f
    private val selectedCornerRadius = DensityUtils.dpf(12)
    private val strokeWidth = DensityUtils.dpf(2)
    /**
     * Gap between the view edge and the wallpaper on every side; all wallpaper bounds are the view
     * size minus twice this value.
     */
    private val backgroundInset = DensityUtils.dpf(4)
    /**
     * Handle from the last BackgroundGradientDrawable draw; a new one replaces it on each such
     * draw.
     */
    private var backgroundDisposable: BackgroundGradientDrawable.Disposable? = null
    /**
     * Holds backgroundDisposable while a fade is in progress, so it can be disposed once
     * themeAnimationValue reaches 1.
     */
    private var oldBackgroundDisposable: BackgroundGradientDrawable.Disposable? = null
    private var backgroundDrawable: Drawable? = null
    private var previousBackgroundDrawable: Drawable? = null
    /**
     * Supplies themeAnimationValue for the fade; when null, no fade alpha is applied and every
     * wallpaper pass draws at 255.
     */
    var parentLayout: INavigationLayout? = null

    /**
     * Bubble drawn behind contentLayout in onDraw; its bounds follow contentLayout on every frame.
     */
    private val messageDrawable = MessageDrawable(0, false, false, null)
    private val pathDrawParams = MessageDrawable.PathDrawParams()
    private val contentLayout = LinearLayout(context)
    private val titleView = TextView(context)
    private val descView = TextView(context)

    init {
        strokePaint.strokeWidth = strokeWidth
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Theme.getColor(Theme.key_windowBackgroundWhiteValueText)
        // contentLayout holds the two texts stacked vertically; the divider and bubble positions
        // in onDraw are derived from its bounds.
        contentLayout.setPadding(DensityUtils.dp(10), DensityUtils.dp(2), DensityUtils.dp(10), DensityUtils.dp(2))
        contentLayout.orientation = LinearLayout.VERTICAL
        titleView.setPadding(0, DensityUtils.dp(8), 0, DensityUtils.dp(8))
        titleView.setTextColor(Theme.getColor(Theme.key_chat_messageTextIn))
        // Size is given in pixels from dpf, so it scales with density but ignores the user's font
        // scale.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpf(15))
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.gravity = Gravity.START.or(Gravity.CENTER_VERTICAL)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        contentLayout.addView(titleView, LinearLayout.LayoutParams(-1, -2).apply {
            leftMargin = DensityUtils.dp(10)
            rightMargin = DensityUtils.dp(10)
        })
        descView.setPadding(0, DensityUtils.dp(8), 0, DensityUtils.dp(8))
        descView.setTextColor(Theme.getColor(Theme.key_chat_messageTextIn))
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dpf(15))
        descView.maxLines = 1
        descView.ellipsize = TextUtils.TruncateAt.END
        descView.gravity = Gravity.START.or(Gravity.CENTER_VERTICAL)
        contentLayout.addView(descView, LinearLayout.LayoutParams(-1, -2).apply {
            leftMargin = DensityUtils.dp(10)
            rightMargin = DensityUtils.dp(10)
        })
        addView(contentLayout, FrameLayout.LayoutParams(-1, -2).apply {
            leftMargin = DensityUtils.dp(16)
            rightMargin = DensityUtils.dp(16)
            topMargin = DensityUtils.dp(16)
            bottomMargin = DensityUtils.dp(16)
        })
        // FrameLayout skips onDraw by default; without this no wallpaper, bubble, divider or
        // border would appear.
        setWillNotDraw(false)
        Theme.createCommonMessageResources()
    }

    /**
     * A null or empty desc hides descView, which also suppresses the divider in onDraw; the
     * previous desc text is left in place but hidden.
     */
    fun setTitleAndDesc(title: CharSequence?, desc: CharSequence?) {
        titleView.text = title
        if (TextUtils.isEmpty(desc)) {
            descView.visibility = GONE
        } else {
            descView.text = desc
            descView.visibility = VISIBLE
        }
    }

    /**
     * Re-reads the theme colors that were captured in init, then redraws so the stroke picks up
     * the new color.
     */
    override fun applySkin() {
        strokePaint.color = Theme.getColor(Theme.key_windowBackgroundWhiteValueText)
        titleView.setTextColor(Theme.getColor(Theme.key_chat_messageTextIn))
        descView.setTextColor(Theme.getColor(Theme.key_chat_messageTextIn))
        invalidate()
    }

    /**
     * The selection border is painted only in onDraw, so a state change must trigger a redraw.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        invalidate()
    }

    /**
     * Releases both gradient disposables; a later reattach gets new ones on the next gradient
     * draw.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        backgroundDisposable?.dispose()
        backgroundDisposable = null
        oldBackgroundDisposable?.dispose()
        oldBackgroundDisposable = null
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke straddles its rectangle, so insetting by half its width keeps the whole line
        // inside the view.
        val inset = strokeWidth / 2
        if (isSelected) {
            // Skips the border when either side is at most 4dp, where an inset rectangle would
            // collapse.
            if (width > strokeWidth * 2 && height > strokeWidth * 2) {
                val tmpRect = AndroidUtilities.rectTmp
                tmpRect[inset, inset, width - inset] = height - inset
                canvas.drawRoundRect(
                    tmpRect,
                    selectedCornerRadius,
                    selectedCornerRadius,
                    strokePaint
                )
            }
        }

        if (width > backgroundInset * 2 && height > backgroundInset * 2) {
            // May return null while the wallpaper is still loading; nothing changes in that case.
            val backgroundDrawable = Theme.getCachedWallpaperNonBlocking()
            // While a load task exists, each frame requests another so the wallpaper appears as
            // soon as loading finishes.
            if (Theme.wallpaperLoadTask != null) invalidate()
            // Runs only when a different non-null wallpaper appears; an unchanged or missing one
            // keeps the current state.
            if (backgroundDrawable != this.backgroundDrawable && backgroundDrawable != null) {
                if (Theme.isAnimatingColor()) {
                    this.previousBackgroundDrawable = this.backgroundDrawable
                    oldBackgroundDisposable = backgroundDisposable
                } else {
                    backgroundDisposable?.let {
                        it.dispose()
                        backgroundDisposable = null
                    }
                }
                this.backgroundDrawable = backgroundDrawable
            }
            val themeAnimationValue = parentLayout?.themeAnimationValue ?: 0f
            // Pass 0 draws previousBackgroundDrawable, pass 1 draws backgroundDrawable on top of
            // it.
            for (a in 0..1) {
                val drawable: Drawable? = if (a == 0) this.previousBackgroundDrawable else this.backgroundDrawable
                if (drawable != null) {
                    // Pass 1 fades with the theme animation while a previous drawable exists, e.g.
                    // themeAnimationValue 0.4 gives alpha 102.
                    val alpha = if (a == 1 && this.previousBackgroundDrawable != null && parentLayout != null) {
                        (255 * themeAnimationValue).toInt()
                    } else 255
                    if (alpha <= 0) continue
                    drawable.alpha = alpha
                    canvas.save()
                    // clipPath is in view coordinates, so the clip is applied before translating
                    // into the inset space.
                    canvas.clipPath(clipPath)
                    canvas.translate(backgroundInset, backgroundInset)
                    if (drawable is ColorDrawable || drawable is GradientDrawable || drawable is MotionBackgroundDrawable) {
                        // Example: a 300x100 px view at density 2 has an 8px inset, giving bounds
                        // 284x84.
                        drawable.setBounds(0, 0, (width - backgroundInset * 2).toInt(), (height - backgroundInset * 2).toInt())
                        if (drawable is BackgroundGradientDrawable) {
                            // Only BackgroundGradientDrawable instances that also match the type
                            // check above reach this branch.
                            backgroundDisposable = drawable.drawExactBoundsSize(canvas, this)
                        } else {
                            drawable.draw(canvas)
                        }
                    } else if (drawable is BitmapDrawable) {
                        drawable.setFilterBitmap(true)
                        // Tiled patterns are drawn scaled by 2/density, and the bounds are divided
                        // by the same scale so the tiles still cover the inset area; at density 3
                        // the scale is about 0.667 and a 284px width becomes 426.
                        if (drawable.tileModeX == Shader.TileMode.REPEAT) {
                            canvas.save()
                            val scale = 2.0f / AndroidUtilities.density
                            canvas.scale(scale, scale)
                            drawable.setBounds(
                                0,
                                0,
                                ceil((width - backgroundInset * 2) / scale).toInt(),
                                ceil((height - backgroundInset * 2) / scale).toInt()
                            )
                        } else {
                            val heightAspect = (height - backgroundInset * 2).toInt()
                            val widthAspect = (width - backgroundInset * 2).toInt()
                            // Center-crop: the larger ratio makes the image cover both sides.
                            // Example: inset area 284x84 and image 1080x1920 give ratios 0.263 and
                            // 0.044, so coef 0.263, size 284x505, x 0 and y -210.
                            val coef = max(
                                widthAspect * 1.0f / drawable.intrinsicWidth,
                                heightAspect * 1.0f / drawable.intrinsicHeight
                            )
                            val width2 = ceil((drawable.intrinsicWidth * coef).toDouble()).toInt()
                            val height2 = ceil((drawable.intrinsicHeight * coef).toDouble()).toInt()
                            val x = (widthAspect - width2) / 2
                            val y = (heightAspect - height2) / 2
                            canvas.save()
                            canvas.clipRect(0, 0, width2, heightAspect)
                            drawable.setBounds(x, y, width2 + x, height2 + y)
                        }
                        // This restore pairs with the save made in either bitmap branch, leaving
                        // the outer save for the restore below.
                        drawable.draw(canvas)
                        canvas.restore()
                    } else {
                        StoryEntry.drawBackgroundDrawable(
                            canvas,
                            drawable,
                            (width - backgroundInset * 2).toInt(),
                            (height - backgroundInset * 2).toInt()
                        )
                    }
                    // Once the animation reaches 1, the faded-out drawable and its handle are
                    // dropped and another frame is requested to draw without them.
                    if (a == 0 && this.previousBackgroundDrawable != null && themeAnimationValue >= 1f) {
                        oldBackgroundDisposable?.dispose()
                        oldBackgroundDisposable = null
                        this.previousBackgroundDrawable = null
                        invalidate()
                    }
                    canvas.restore()
                }
            }
        }
        // Bubble geometry is taken from contentLayout's top, width and a height 16dp larger than
        // contentLayout.
        messageDrawable.setTop(
            contentLayout.top,
            contentLayout.width,
            contentLayout.height + DensityUtils.dp(16),
            false,
            false
        )
        messageDrawable.setRoundRadius(DensityUtils.dp(8))
        // The bubble extends 5.2dp left of contentLayout; its other edges match contentLayout.
        messageDrawable.setBounds(
            contentLayout.left - DensityUtils.dpInt(5.2F),
            contentLayout.top,
            contentLayout.right,
            contentLayout.bottom
        )
        messageDrawable.alpha = 255
        messageDrawable.drawCached(canvas, pathDrawParams)
        // The divider is a line about 0.5dp thick, centered vertically in contentLayout, 20dp in
        // from each side.
        if (descView.visibility == VISIBLE) {
            val dividerRect = AndroidUtilities.rectTmp2
            dividerRect[contentLayout.left + DensityUtils.dp(20), contentLayout.top + contentLayout.height / 2 - DensityUtils.dpInt(
                0.25F
            ), contentLayout.right - DensityUtils.dp(20)] =
                contentLayout.top + contentLayout.height / 2 + DensityUtils.dpInt(0.25F)
            // The rectangle is empty when contentLayout is at most 40dp wide or the thickness
            // rounds to nothing, and then no divider is drawn.
            if (dividerRect.width() > 0 && dividerRect.height() > 0) {
                canvas.drawRect(dividerRect, Theme.dividerPaint)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // On views of at most 8dp in either direction, clipPath keeps its previous shape; onDraw
        // applies the same size check before drawing the wallpaper.
        if (width > backgroundInset * 2 && height > backgroundInset * 2) {
            // Example: an inner width of 10px gives a radius of 5px instead of 8dp.
            roundRadius = min((width - backgroundInset * 2) / 2, DensityUtils.dpf(8))
            clipPath.reset()
            val tmpRect = AndroidUtilities.rectTmp
            tmpRect[backgroundInset, backgroundInset, width - backgroundInset] = height - backgroundInset
            clipPath.addRoundRect(tmpRect, roundRadius, roundRadius, Path.Direction.CW)
        }
    }
}

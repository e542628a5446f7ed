/*
 * Shows a downloaded media item as a square thumbnail. Assigning downloadInfo picks Glide's source
 * (the item's file or a placeholder) and decides whether a duration pill is shown. onMeasure
 * forces a square, then computes the pill rectangle and the bounds of the selection drawable.
 * onDraw paints both from those measured values, so the pill only has the right size after a
 * measure pass that follows the assignment.
 */
package com.lanmerex.download.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DownloadInfo
import java.io.File
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities

@SuppressLint("ViewConstructor")
class SquareMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * True only for an item whose downloadState() and mediaType() both return 2, as set in the
     * downloadInfo setter.
     */
    private var drawTip = false

    private var drawDuration: String? = null

    private val textPaint: TextPaint = TextPaint()

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var videoIconSize = AutoSizeEtx.dp(12f)

    private val shadowRect = RectF()

    private var radius = AutoSizeEtx.dpf2(2f)

    private var selectDrawableSize = AutoSizeEtx.dp(16f)

    /**
     * durationW, durationH and durationOffsetL are written in onMeasure and read in onDraw.
     */
    private var durationW = 0

    private var durationH = 0

    private var durationOffsetL = 0

    private var selectDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.ic_select)

    private var durationIcon: Drawable? = null

    var downloadInfo: DownloadInfo? = null
        set(value) {
            field = value
            // Stays false when value is null, its state is not 2, or filePath is null; in those
            // cases the placeholder is loaded below.
            var flag = false
            // Cleared on every assignment so a view given a new item does not keep the previous
            // item's pill.
            drawTip = false
            if (value != null && value.downloadState() == 2) {
                if (value.mediaType() == 2) {
                    drawTip = true
                    drawDuration = AndroidUtilities.formatDuration(value.duration.toInt(), false)
                }
                value.filePath?.let { path ->
                    Glide.with(this).load(File(path)).addListener(object : RequestListener<Drawable> {
                        // Returning false lets Glide go on to show the error drawable.
                        // CENTER_INSIDE keeps that placeholder from being cropped.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            scaleType = ScaleType.CENTER_INSIDE
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            // A real image is cropped so it fills the whole square.
                            scaleType = ScaleType.CENTER_CROP
                            return false
                        }
                    }).error(ContextCompat.getDrawable(context, R.drawable.ic_media_place)).into(this)
                    flag = true
                }
            }
            if (!flag) {
                scaleType = ScaleType.CENTER_INSIDE
                Glide.with(this).load(ContextCompat.getDrawable(context, R.drawable.ic_media_place)).into(this)
            }
        }

    init {
        scaleType = ScaleType.CENTER_CROP
        textPaint.isAntiAlias = true
        textPaint.textSize = AutoSizeEtx.dpf2(11f)
        textPaint.color = ContextCompat.getColor(context, R.color.text_ffffff)

        paint.color = Color.BLACK
        // About half opacity, which gives the pill a dim black background.
        paint.alpha = 127
        ContextCompat.getDrawable(context, R.drawable.ic_download_video_duration)?.let {
            durationIcon = it.apply {
                // The icon's size is fixed, so its bounds are set once here and not in onMeasure.
                setBounds(0, 0, videoIconSize, videoIconSize)
            }
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.bg_image_place))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The selection mark is drawn whenever the view is selected, using bounds set in
        // onMeasure.
        if (isSelected) {
            selectDrawable?.draw(canvas)
        }

        if (!drawTip) return
        val drawDuration = drawDuration
        val durationIcon = durationIcon
        val state = canvas.save()
        // Moves the origin so the pill starts 6dp from the left and its bottom sits 5.6dp above
        // the view's bottom. With density 1, a 100px height and a 14px pill, the top is at 100 -
        // 5.6 - 14 = 80.4.
        canvas.translate(AutoSizeEtx.dpf2(6f), measuredHeight - AutoSizeEtx.dpf2(5.6f) - shadowRect.height())
        canvas.drawRoundRect(shadowRect, radius, radius, paint)
        if (durationIcon != null) {
            // Insets the icon 1dp inside the pill.
            canvas.translate(AutoSizeEtx.dpf2(1f), AutoSizeEtx.dpf2(1f))
            durationIcon.draw(canvas)
        }
        if (drawDuration != null) {
            // Moves past the icon by durationOffsetL and undoes the icon's 1dp downward shift, so
            // the text is centred against the pill's top.
            canvas.translate(durationOffsetL.toFloat(), if (this.durationIcon != null) AutoSizeEtx.dpf2(-1f) else 0f)
            // Setting the baseline to half the height minus (descent + ascent) / 2 centres the
            // glyphs vertically in the pill.
            canvas.drawText(drawDuration, 0f, shadowRect.height() / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }
        canvas.restoreToCount(state)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val wMode = MeasureSpec.getMode(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        val hMode = MeasureSpec.getMode(heightMeasureSpec)
        // Square side: the smaller size, or the only non-zero one when a dimension is unspecified
        val size = when {
            // With both dimensions constrained the smaller wins. For example, AT_MOST 300 and
            // EXACTLY 200 give a 200px square.
            wMode != MeasureSpec.UNSPECIFIED && hMode != MeasureSpec.UNSPECIFIED -> {
                min(w, h)
            }

            w == 0 && h == 0 -> {
                0
            }

            // When one dimension is unspecified and reports 0, the other is used. For example, w =
            // 150 and h = 0 give 150.
            w == 0 || h == 0 -> {
                max(w, h)
            }

            else -> {
                min(w, h)
            }
        }
        setMeasuredDimension(size, size)
        // Bounds are set on every pass, so a view selected after it was measured draws the
        // drawable too. It sits 5.6dp in from the bottom-right corner.
        selectDrawable?.setBounds(size - AutoSizeEtx.dp(5.6f) - selectDrawableSize, size - AutoSizeEtx.dp(5.6f) - selectDrawableSize, size - AutoSizeEtx.dp(5.6f), size - AutoSizeEtx.dp(5.6f))
        if (drawTip) {
            val tmp: Int
            val tmp2: Int
            val drawDuration = drawDuration
            val durationIcon = durationIcon
            if (drawDuration != null) {
                val bounds = AndroidUtilities.rectTmp2
                textPaint.getTextBounds(drawDuration, 0, drawDuration.length, bounds)
                // The width uses the rounded-up advance from measureText. The height uses the
                // tight glyph bounds.
                durationW = ceil(textPaint.measureText(drawDuration).toDouble()).toInt()
                durationH = bounds.height()
            } else {
                durationW = 0
                durationH = 0
            }
            if (durationIcon != null) {
                // The text starts 1dp to the right of the icon.
                durationOffsetL = videoIconSize + AutoSizeEtx.dp(1f)
                // With density 1, a 12px icon and 20px of text, the width is 12 + 1 + 20 + 3 = 36
                // and the height is 2 + max(12, text height).
                tmp = videoIconSize + AutoSizeEtx.dp(1f) +
                        if (drawDuration != null) {
                            durationW + AutoSizeEtx.dp(3f)
                        } else {
                            0
                        }
                tmp2 = AutoSizeEtx.dp(2f) + Math.max(videoIconSize, durationH)
            } else if (drawDuration != null) {
                // Without an icon the text gets 3dp of padding on each side, giving a width of 6dp
                // + durationW.
                durationOffsetL = AutoSizeEtx.dp(3f)
                tmp = AutoSizeEtx.dp(6f) + durationW
                tmp2 = durationH + AutoSizeEtx.dp(2f)
            } else {
                tmp = 0
                tmp2 = 0
            }

            // The rectangle is built at the origin, and onDraw translates the canvas to place it.
            shadowRect.set(0f, 0f, tmp.toFloat(), tmp2.toFloat())
        }
    }
}

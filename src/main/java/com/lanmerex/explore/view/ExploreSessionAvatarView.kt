/*
 * Shows a session's avatar image. Unless the session's category is "bot", it also draws a dark
 * bottom bar holding a label and an optional small icon. Assigning session calls refreshContent.
 * That method rebuilds the label layout when the text changes and starts the image load, using a
 * generated name drawable when there is no image. onMeasure sizes backgroundRect to the whole
 * view, and onDraw clips it to the bar. The name drawable copies roundRadius only during a
 * refresh, so a later setRoundRadius changes only the bar's corners.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt

import label.SessionLabels

import app.ui.text.GradientBadgeDrawable as NameAvatarDrawable

import skin.widget.IconView as SkinImageView

import kotlin.math.ceil
import kotlin.math.max
import kotlin.properties.Delegates

import org.telegram.group.R
import org.telegram.ui.ActionBar.Theme

class ExploreSessionAvatarView : SkinImageView {

    private var bottomBarHeight = AutoSizeEtx.dp(20f)
    private var textLayout: StaticLayout? = null
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = AutoSizeEtx.dpf2(10f)
        color = ContextCompat.getColor(context, R.color.featuredStickers_buttonText)
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#80000000")
    }
    private var backgroundRect = RectF()
    private var roundRadius = 0
    private var clipRect = Rect()

    /**
     * Every assignment reruns refreshContent, even the same value; assigning null leaves the
     * current image and label as they are.
     */
    var session: SessionSt? by Delegates.observable<SessionSt?>(null) { _, _, _ ->
        refreshContent()
    }

    /**
     * Bounds are fixed at 10dp square on assignment, and onDraw uses them both for the combined
     * width and for vertical centering.
     */
    var iconDrawable: Drawable? by Delegates.observable<Drawable?>(null) { _, _, new ->
        new?.setBounds(0, 0, AutoSizeEtx.dp(10f), AutoSizeEtx.dp(10f))
        invalidate()
    }

    private var verticalPadding = AutoSizeEtx.dp(4f)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // FIT_XY stretches the image to fill the view, so it covers the same area as the full-view
        // background rectangle.
        scaleType = ImageView.ScaleType.FIT_XY
    }

    fun setRoundRadius(roundRadius: Int) {
        this.roundRadius = roundRadius
        invalidate()
    }

    private fun refreshContent() {
        val ses = session ?: return
        val oldLayout = textLayout
        // With no layout, onDraw returns right after drawing the image, so bot sessions get no
        // bar.
        if (ses.category == "bot") {
            textLayout = null
        } else {
            val content = SessionLabels.getLabel(ses)
            // Comparing the text lets repeated refreshes with an unchanged label keep the existing
            // layout.
            if (oldLayout == null || !TextUtils.equals(oldLayout.text, content)) {
                // The width is rounded up so the label fits on one line, for example a measured
                // 37.2 px becomes 38 rather than 37.
                val width = textPaint.measureText(content.toString()).let {
                    ceil(it.toDouble()).toFloat()
                }
                try {
                    textLayout = StaticLayout(
                        content,
                        textPaint,
                        width.toInt(),
                        Layout.Alignment.ALIGN_NORMAL,
                        1f,
                        0f,
                        false
                    )
                } catch (e: Throwable) {
                    // a failed layout keeps the previous one
                }
            }
        }
        val imageAvatar = ses.imageAvatar
        val defaultImageDrawable = NameAvatarDrawable().apply {
            setText(ses.getCurrentName())
            setSolidColor(Theme.getColor(Theme.key_avatar_backgroundRed))
            setCornerRadius(roundRadius)
        }
        if (imageAvatar == null) {
            setImageDrawable(defaultImageDrawable)
        } else {
            // The name drawable shows while the image loads and again if loading fails;
            // dontAnimate turns off the transition.
            with(Glide.with(this@ExploreSessionAvatarView)) {
                asDrawable().placeholder(defaultImageDrawable).dontAnimate().error(defaultImageDrawable)
                    .load(imageAvatar.url).into(this@ExploreSessionAvatarView)
            }
        }
        invalidate()
    }

    override fun applySkin() {
        super.applySkin()
        textPaint.color = ContextCompat.getColor(context, R.color.featuredStickers_buttonText)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val layout = textLayout ?: return
        val icon = iconDrawable
        canvas.save()
        // only the bottom bar part of the rounded background is drawn
        clipRect.set(
            0,
            max(0, measuredHeight - bottomBarHeight),
            measuredWidth,
            measuredHeight
        )
        canvas.clipRect(clipRect)
        // backgroundRect spans the whole view, so only its bottom rounded corners show inside the
        // clip, matching the avatar's corners.
        canvas.drawRoundRect(backgroundRect, roundRadius.toFloat(), roundRadius.toFloat(), backgroundPaint)
        canvas.restore()
        var width = layout.width
        icon?.let {
            width += it.bounds.width()
        }
        // When neither the text nor the icon has any width, there is nothing to center.
        if (width == 0) return
        // This is the vertical center of the text: bar top plus padding plus half the layout
        // height, for example 40 + 4 + 6 = 50 px.
        val textY = clipRect.top + verticalPadding + layout.height / 2f
        // Centers the icon and text together, for example a 100 px view with 60 px of content
        // starts at 20.
        val paddingStart = (measuredWidth - width) / 2f
        var offsetX = paddingStart
        icon?.let {
            canvas.save()
            // Moves the icon so its center lines up with textY; the text then follows right after
            // it.
            canvas.translate(offsetX, textY - (it.bounds.height() / 2))
            it.draw(canvas)
            canvas.restore()
            offsetX += it.bounds.width()
        }
        canvas.translate(offsetX, textY - layout.height / 2)
        layout.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        backgroundRect.set(
            0f,
            0f,
            measuredWidth.toFloat(),
            measuredHeight.toFloat()
        )
    }

}

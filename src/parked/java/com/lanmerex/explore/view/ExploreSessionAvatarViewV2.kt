/*
 * Shows a rounded session avatar loaded through Glide, with a member-count label, an optional
 * small icon and a thin border drawn over it. Assigning session runs refresh, which rebuilds the
 * label layout only when its text changes and then starts the image load. AvatarImageTarget passes
 * every drawable Glide delivers into the view. onDraw positions and draws the image itself, then
 * draws the bottom shadow, icon, label and border, but only once a bitmap is showing. onLayout
 * must run before those overlays are drawn, because it sizes the shadow strip that the label and
 * icon sit in.
 */
package com.lanmerex.explore.view

import imagetarget.DrawableTarget
import imagetransition.ResourceTransition
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import sessiontext.formatMemberCount
import app.ui.text.GradientBadgeDrawable
import com.bumptech.glide.Glide
import com.lanmerex.bean.ImgSt
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.bean.SessionSt
import skin.widget.SkinSupportable
import kotlin.math.ceil
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ImageReceiver
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.AnimatedEmojiDrawable
import org.telegram.ui.Components.BackupImageView

class ExploreSessionAvatarViewV2 @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) :
    BackupImageView(context, attrs, defStyleAttr), SkinSupportable {
    /**
     * Text colour and shadow are set in applySkin, so they follow skin changes; the sizes set in
     * init stay fixed.
     */
    private val textPaint = TextPaint()
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Null for bot sessions, which suppresses the label and its shadow in onDraw.
     */
    private var nameLayout: StaticLayout? = null

    /**
     * Its bounds are set only in onLayout, as a strip avatarSize tall along the bottom edge.
     */
    private val shadowDrawable: Drawable?
    private val avatarSize = AutoSizeEtx.dp(24f)
    private val cornerRadius = AutoSizeEtx.dpf2(8f)

    /**
     * Bounds are forced to 12dp square when assigned, and onDraw uses them to place the icon to
     * the left of the label.
     */
    var iconDrawable: Drawable? = null
        set(value) {
            field = value
            value?.setBounds(0, 0, AutoSizeEtx.dp(12f), AutoSizeEtx.dp(12f))
            invalidate()
        }

    var session: SessionSt? = null
        set(value) {
            field = value
            refresh()
        }

    init {
        textPaint.setFakeBoldText(true)
        textPaint.strokeWidth = 1.2f
        textPaint.textSize = AutoSizeEtx.dpf2(12f)

        strokePaint.strokeWidth = AutoSizeEtx.dpf2(.5f)
        strokePaint.style = Paint.Style.STROKE

        shadowDrawable = ContextCompat.getDrawable(context, R.drawable.shadow_explore_avatar)

        setRoundRadius(cornerRadius.toInt())

        applySkin()
    }

    /**
     * Nothing happens while session is null. The layout is rebuilt only when the formatted count
     * differs from the text already laid out, so repeated refreshes with the same count reuse it.
     */
    fun refresh() {
        session?.also {
            val last = nameLayout
            if (it.category == "bot") {
                nameLayout = null
            } else {
                val text = formatMemberCount(it)
                if (last == null || !TextUtils.equals(last.text, text)) {
                    val width = ceil(textPaint.measureText(text)).toInt()
                    try {
                        // The layout width is the rounded-up measured text width plus 2, so the
                        // text fits in the layout width. If construction throws, nameLayout keeps
                        // its previous value.
                        nameLayout = StaticLayout(text, textPaint, width + 2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false)
                    } catch (_: Throwable) {
                    }
                }
            }
            setImage(it.imageAvatar, it.name)
        }
    }

    /**
     * Builds a badge that shows key on the red avatar colour, rounded like the view, as a fallback
     * drawable for the request, then loads table.url into an AvatarImageTarget.
     */
    private fun setImage(table: ImgSt, key: String) {
        val fallback = GradientBadgeDrawable()
        fallback.setText(key)
        fallback.setSolidColor(Theme.getColor(Theme.key_avatar_backgroundRed))
        fallback.setCornerRadius(cornerRadius.toInt())

        Glide.with(this)
            .OooOO0o()
            .OoooOOo(fallback)
            .OooO(fallback)
            .load(table.url)
            .into(AvatarImageTarget())
    }

    /**
     * Every callback, including load failure and clearing, replaces the view's drawable, so a
     * failure or error drawable also becomes the displayed image.
     */
    private inner class AvatarImageTarget : DrawableTarget<ExploreSessionAvatarViewV2>(this@ExploreSessionAvatarViewV2) {

        override fun onResourceReady(resource: Drawable, transition: ResourceTransition?) {
            this@ExploreSessionAvatarViewV2.setImageDrawable(resource)
        }

        override fun onLoadFailed(drawable: Drawable?) {
            this@ExploreSessionAvatarViewV2.setImageDrawable(drawable)
        }

        override fun onResourceCleared(drawable: Drawable?) {
            this@ExploreSessionAvatarViewV2.setImageDrawable(drawable)
        }
    }

    /**
     * Called from init and again on skin changes, so colours always come from the current
     * resources.
     */
    override fun applySkin() {
        textPaint.setColor(ContextCompat.getColor(context, R.color.featuredStickers_buttonText))
        textPaint.setShadowLayer(AutoSizeEtx.dpf2(1f), 0f, 0f, Color.parseColor("#80000000"))

        strokePaint.setColor(ContextCompat.getColor(context, R.color.groupcreate_spanBackground))
    }

    /**
     * Does not call super.onDraw. It draws the animated emoji's receiver if one exists, otherwise
     * the view's own receiver.
     */
    override fun onDraw(canvas: Canvas) {
        val emojiDrawable: AnimatedEmojiDrawable? = animatedEmojiDrawable
        val receiver: ImageReceiver? = if (emojiDrawable != null) {
            emojiDrawable.imageReceiver
        } else {
            imageReceiver
        }
        receiver ?: return
        val strokeWidth = strokePaint.strokeWidth
        val widthOffset = strokeWidth.toInt()
        // Skips drawing when the view is no larger than the integer stroke width.
        if (width <= widthOffset || height <= widthOffset) {
            return
        }
        // Insets the image by the stroke so the border drawn later frames it.
        val margin = (widthOffset / 2).toFloat()
        receiver.setImageCoords(margin, margin, (width - strokeWidth),
                (height - strokeWidth))
        if (blurAllowed) {
            blurImageReceiver.setImageCoords(margin, margin, width
                    - strokeWidth, height - strokeWidth)
        }
        receiver.draw(canvas)
        if (blurAllowed) {
            blurImageReceiver.draw(canvas)
        }
        drawCallback?.onDraw()

        // The label, shadow and border appear only once a bitmap is showing. While only a
        // non-bitmap drawable is shown, none of them is drawn.
        if (receiver.hasBitmapImage()) {
            // label with optional icon over the bottom shadow
            val layout = nameLayout
            if (layout != null) {
                shadowDrawable?.draw(canvas)

                canvas.save()

                val drawable = iconDrawable
                val x = if (drawable != null) {
                    canvas.save()

                    val w = drawable.bounds.width()
                    val h = drawable.bounds.height()

                    // Right-aligns icon plus label. If the width is 100, the label is 30 wide, the
                    // icon is 12 and dpf2(9f) is 9, the icon starts at 100 - 30 - 9 - 12 = 49.
                    val x1 = width - layout.getWidth() - AutoSizeEtx.dpf2(9f) - w
                    canvas.translate(x1, measuredHeight - (avatarSize - h) / 2f - h)
                    drawable.draw(canvas)

                    canvas.restore()
                    // The label starts 1dp after the icon's right edge.
                    x1 + (w + AutoSizeEtx.dp(1f))
                } else {
                    width - layout.getWidth() - AutoSizeEtx.dpf2(8f)
                }
                // Centres the label vertically in the bottom strip. With a height of 100, an
                // avatarSize of 24 and a label 14 high, y = 100 - 5 - 14 = 81.
                canvas.translate(x, height.toFloat() - (avatarSize - layout.getHeight()) / 2f - layout.getHeight())
                layout.draw(canvas)

                canvas.restore()
            }
            val doubleStrokeWidth = strokeWidth * 2
            // The border is drawn only when the view is at least twice the stroke width in both
            // directions.
            if (doubleStrokeWidth <= width && doubleStrokeWidth <= height) {
                // This equals half the stroke width, so the stroke's centre line lies that far
                // inside each edge and the whole stroke stays within the view.
                val halfStrokeWidth = doubleStrokeWidth / 4
                val rect = AndroidUtilities.rectTmp
                rect.set(halfStrokeWidth, halfStrokeWidth, width - halfStrokeWidth,
                    height - halfStrokeWidth)
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint)
            }
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        shadowDrawable?.setBounds(0, height - avatarSize, width, height)
    }
}

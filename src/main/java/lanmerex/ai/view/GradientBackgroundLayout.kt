/*
 * Paints a layered gradient behind its children. In light theme this is a bottom-up accent wash,
 * and in both themes it is a composed shader made of a vertical tint and two soft glows near the
 * top corners. The shaders depend on the measured size, so onLayout builds them after measuring
 * and rebuilds them when the size changes. applySkin reads the theme again and rebuilds them if
 * the view already has a size. onDraw paints each layer only once its shader exists, which the two
 * nullable height fields track.
 */
package lanmerex.ai.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import androidx.core.content.ContextCompat
import app.color.ColorUtils2
import app.common.DensityUtils
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import skin.support.widget.SkinCompatFrameLayout

/**
 *  渐变背景容器：提供 线性渐变 与 径向渐变 绘制能力
 **/
abstract class GradientBackgroundLayout(context: Context) : SkinCompatFrameLayout(context) {
    // 线性渐变画笔
    private val linearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    // 径向渐变画笔
    private val radialPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Height the linear shader was built for. It is null until first built, and onLayout compares
     * it with measuredHeight to decide whether to rebuild.
     */
    private var linearHeight: Int? = null
    /**
     * Height the composed radial shader was built for. It is null until first built, and onDraw
     * skips the radial layer while it is null.
     */
    private var radialHeight: Int? = null
    /**
     * Decides whether the linear layer is drawn and which glow colors and strengths are used. It
     * is read at construction and again in applySkin.
     */
    private var isDarkTheme: Boolean

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackgroundGray))
        // A ViewGroup skips onDraw by default; without this call neither gradient would be
        // painted.
        setWillNotDraw(false)
        this.isDarkTheme = Theme.isCurrentThemeDark()
    }

    override fun applySkin() {
        super.applySkin()
        isDarkTheme = Theme.isCurrentThemeDark()
        if (isDarkTheme) {
            // Dark theme uses a fixed dark fill instead of the gray window resource color.
            setBackgroundColor(Color.parseColor("#191818"))
        } else {
            setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackgroundGray))
        }

        // Before the first layout the size is zero. In that case nothing is built here and
        // onLayout builds the shaders later.
        if (width > 0 && height > 0) {
            if (!isDarkTheme) {
                updateLinearGradient(measuredHeight)
            } else {
                // In dark theme the linear shader is dropped. linearHeight stays set, so onDraw
                // relies on isDarkTheme to skip that layer.
                linearPaint.shader = null
            }
            updateRadialGradients(measuredHeight)
            invalidate()
        }
    }

    /**
     *  更新 线性渐变
     *
     *  @param height 渐变高度
     **/
    private fun updateLinearGradient(height: Int) {
        val headerColor = ContextCompat.getColor(context, R.color.featuredStickers_addButton)
        // Runs from the bottom (y = measuredHeight) to the top. It fades from alpha 51 of 255
        // (about 20%) of the accent color to fully transparent. Both callers pass measuredHeight
        // as height, so the two values agree.
        val linearGradient = LinearGradient(
            0f, measuredHeight.toFloat(), 0f, 0f, intArrayOf(ColorUtils2.withAlpha(headerColor, 51), ColorUtils2.withAlpha(headerColor, 0)), null, Shader.TileMode.CLAMP
        )
        linearHeight = height
        linearPaint.shader = linearGradient
    }

    /**
     *  更新 径向渐变
     *
     *  @param height 渐变高度
     **/
    private fun updateRadialGradients(height: Int) {
        val containerWidth = measuredWidth.toFloat()
        val containerHeight = measuredHeight.toFloat()

        // A vertical linear gradient, not a radial one. It runs top to bottom, from alpha 10 to
        // alpha 61 of the theme's value-text color.
        val radialGradient1 = LinearGradient(
            0f,
            0f,
            0f,
            containerHeight,
            intArrayOf(ColorUtils2.withAlpha(Theme.getColor(Theme.key_windowBackgroundWhiteValueText), 10), ColorUtils2.withAlpha(Theme.getColor(Theme.key_windowBackgroundWhiteValueText), 61)),
            null,
            Shader.TileMode.CLAMP
        )

        // Glow centered at (75dp, 110dp) with a 347dp radius. Its center alpha is (0.2f *
        // 255).toInt() = 51 in dark theme and (0.6f * 255).toInt() = 153 in light theme, fading to
        // 0 at the rim.
        val radialGradient2 = RadialGradient(
            DensityUtils.dpFloat(75),
            DensityUtils.dpFloat(110),
            DensityUtils.dpFloat(347),
            intArrayOf(
                ColorUtils2.withAlpha(Color.parseColor(if (isDarkTheme) "#39C4FF" else "#CDF0FF"), if (isDarkTheme) (0.2f * 255).toInt() else (0.6f * 255).toInt()),
                ColorUtils2.withAlpha(Color.parseColor(if (isDarkTheme) "#39C4FF" else "#CDF0FF"), 0),
            ),
            floatArrayOf(0f, 1f),// 位置数组
            Shader.TileMode.CLAMP
        )

        // Second glow, centered 6dp in from the right edge and 42dp down, with the same radius and
        // alpha rule. Its position follows the container width.
        val radialGradient3 = RadialGradient(
            containerWidth - DensityUtils.dpFloat(6),
            DensityUtils.dpFloat(42),
            DensityUtils.dpFloat(347),
            intArrayOf(
                ColorUtils2.withAlpha(Color.parseColor(if (isDarkTheme) "#FCA2FF" else "#FED4FF"), if (isDarkTheme) (0.2f * 255).toInt() else (0.6f * 255).toInt()),
                ColorUtils2.withAlpha(Color.parseColor(if (isDarkTheme) "#FCA2FF" else "#FED4FF"), 0),
            ),
            floatArrayOf(0f, 1f),// 位置数组
            Shader.TileMode.CLAMP
        )
        // Layers are composed in two steps with SRC_OVER. The vertical tint sits under the first
        // glow, and that result sits under the second glow, so the right-hand glow ends up on top.
        radialPaint.setShader(ComposeShader(radialGradient1, radialGradient2, PorterDuff.Mode.SRC_OVER))
        radialPaint.setShader(ComposeShader(radialPaint.shader, radialGradient3, PorterDuff.Mode.SRC_OVER))
        radialHeight = height
    }

    /**
     *  绘制 渐变
     **/
    override fun onDraw(canvas: Canvas) {
        // Draws the linear layer first, so the radial layer below paints over it.
        if (!isDarkTheme && linearHeight != null) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), linearPaint)
        }
        if (radialHeight != null) {
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), radialPaint)
        }
    }

    /**
     *  布局变化时 重绘渐变
     *
     * @param changed 布局是否发生变化
     * @param left 布局左边坐标
     * @param top 布局上边坐标
     * @param right 布局右边坐标
     * @param bottom 布局下边坐标
     **/
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // In dark theme no linear shader is built here. If the theme later turns light, applySkin
        // builds it.
        if (!isDarkTheme) {
            val height = measuredHeight
            if (linearHeight == null || linearHeight!! != height) {
                updateLinearGradient(height)
            }
        }
        val height = measuredHeight
        // Rebuilds on any layout change, not just on a height change, because the right glow's x
        // position depends on the width.
        if (changed || radialHeight == null || radialHeight!! != height) {
            updateRadialGradients(height)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}

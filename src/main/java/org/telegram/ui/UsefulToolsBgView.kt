/*
 * Draws a background for a linear layout. In a light theme it paints a vertical gradient of one
 * color resource that fades out toward the top and slides upward as content scrolls; in a dark
 * theme it fills with a flat color. onMeasure builds the gradient shader whenever the height
 * changes. applySkin refreshes the cached theme flag, and onContentScroll stores the scroll offset
 * and requests a redraw. One Paint is shared by both modes, so each path sets or clears its shader
 * before drawing.
 */
package org.telegram.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.color.ColorUtils2
import kotlin.math.max
import kotlin.math.min
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import skin.widget.BaseLinearLayout

class UsefulToolsBgView :BaseLinearLayout {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var colorId = R.color.featuredStickers_addButton
    /**
     * Null means no gradient has been built yet; until then, onDraw draws nothing in a light
     * theme.
     */
    private var createGradientSize :Int? = null
    private var contentPosition:Int = 0

    /**
     * Cached value; it is refreshed only in the constructors and in applySkin, not on every draw.
     */
    private var isDarkTheme: Boolean

    constructor(context: Context?):super(context){
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackgroundGray))
        // Layout containers skip onDraw unless this flag is cleared, so without it none of the
        // custom drawing below would run.
        setWillNotDraw(false)
        isDarkTheme = Theme.isCurrentThemeDark()
    }
    constructor(context: Context?, attrs: AttributeSet?):super(context, attrs){
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackgroundGray))
        setWillNotDraw(false)
        isDarkTheme = Theme.isCurrentThemeDark()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int):super(context, attrs, defStyle){
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackgroundGray))
        setWillNotDraw(false)
        isDarkTheme = Theme.isCurrentThemeDark()
    }

    private fun createGradient(height: Int) {
        val color = ContextCompat.getColor(context, colorId);

        // The two stops differ only in the alpha given to withAlpha, 0x33 and then 0.
        val colors = intArrayOf(ColorUtils2.withAlpha(color, 0x33), ColorUtils2.withAlpha(color, 0))
        // The gradient runs from the bottom edge (y = measuredHeight) up to y = 0, so the first
        // stop sits at the bottom. CLAMP repeats the edge colors beyond those points.
        val shader = LinearGradient(0f, measuredHeight.toFloat(), 0f, 0f, colors, null, Shader.TileMode.CLAMP)

        // Recording the height lets onMeasure skip rebuilding the shader while the height stays
        // the same.
        createGradientSize = height
        paint.shader = shader
    }

    override fun applySkin() {
        super.applySkin()
        isDarkTheme = Theme.isCurrentThemeDark()

        if (!isDarkTheme) {
            // Before layout both sizes are 0, so building is left to onMeasure.
            if (width > 0 && height > 0) {
                createGradient(measuredHeight)
                invalidate()
            }
        } else {
            paint.shader = null
            setBackgroundColor(Color.parseColor("#191818"))
        }
        setBackgroundColor(ContextCompat.getColor(context, R.color.windowBackgroundGray))
    }

    fun onContentScroll(position: Int) {
        this.contentPosition = position;
        invalidate();
    }

    public override fun onDraw(canvas: Canvas) {
        if (isDarkTheme) {
            // The shader is cleared because the same paint carries the gradient in a light theme.
            paint.shader = null
            paint.color = Color.parseColor("#191818")
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            return
        }
        if (createGradientSize == null) return
        // The shift is contentPosition limited to the range 0 to width: with width 300, a position
        // of 120 moves the drawing up 120, 500 moves it up 300, and a negative position gives 0.
        // save and restore keep the translation from carrying over to later drawing on the canvas.
        canvas.save()
        // shift the gradient up as the content scrolls
        canvas.translate(0f, -max(0f, min(width.toFloat(), contentPosition.toFloat())))
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        canvas.restore()
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val currentHeight = measuredHeight
        // Rebuilt only when the height differs from the last build, and only in a light theme; in
        // a dark theme the size stays as it was.
        if (createGradientSize == null || createGradientSize != currentHeight) {
            if (!isDarkTheme) createGradient(currentHeight)
        }
    }
}

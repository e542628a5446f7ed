/*
 * Shows one settings row with an icon, a title and a switch, and can draw a one-pixel divider
 * under it. setData fills the views and turns custom drawing on only when a divider is wanted, so
 * onDraw and the repaint in applySkin run only for rows that show one.
 */
package app.ui2

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import skin.widget.IconView
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.databinding.ViewItemCheckIconBinding
import org.telegram.ui.ActionBar.Theme
import skin.support.constraint.SkinCompatConstraintLayout

class CheckItemView(context: Context) : SkinCompatConstraintLayout(context) {
    private val binding: ViewItemCheckIconBinding

    init {
        binding = ViewItemCheckIconBinding.inflate(LayoutInflater.from(context), this)
    }

    private var showDivider: Boolean = false

    override fun applySkin() {
        super.applySkin()
        // Repaints after a skin change so the divider picks up the current divider paint; rows
        // without a divider skip the repaint.
        if (!willNotDraw()) invalidate()
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showDivider) {
            val rectTmp2 = AndroidUtilities.rectTmp2
            // Covers the bottom pixel row from the title's left edge to the right edge: with
            // height 56 the rect spans y 55 to 56.
            rectTmp2[binding.checkTitle.left, height - 1, width] = height
            canvas.drawRect(rectTmp2, Theme.dividerPaint)
        }
    }

    fun setData(
        @DrawableRes iconRes: Int, customTitle: String, isChecked: Boolean,
        showDivider: Boolean
    ) {
        binding.checkIcon.setImageResource(iconRes)
        binding.checkTitle.text = customTitle
        setCheck(isChecked)
        setWillNotDraw(!showDivider)
        if (showDivider != this.showDivider) {
            this.showDivider = showDivider
            invalidate()
        }
    }

    fun setCheck(isChecked: Boolean){
        binding.checkSwitch.isChecked = isChecked
    }

    fun setIconColor(@ColorInt color: Int) {
        (binding.checkIcon as? IconView)?.setTinySource(color)
    }
}

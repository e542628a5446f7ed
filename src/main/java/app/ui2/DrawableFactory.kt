/*
 * Builds background drawables from GradientDrawable shapes. createSelectorDrawable pairs two fills
 * with 8dp rounded corners in a StateListDrawable, one for selected and one as the default.
 * createRoundedDrawable makes one filled rectangle with a stroke, taking its corner radius in
 * pixels.
 */
package app.ui2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.R

/**
 * Drawable工厂类
 */
object DrawableFactory {
	
	/**
	 * 创建选择器Drawable
	 */
	fun createSelectorDrawable(context: Context): Drawable {
		val selector = StateListDrawable()
		
		val radius = AutoSizeEtx.dpf2(8f)
		
		// 选中状态
		val selectedDrawable = GradientDrawable()
		selectedDrawable.setColor(ContextCompat.getColor(context, R.color.chat_inFileBackground))
		selectedDrawable.cornerRadius = radius
		// StateListDrawable uses the first entry that matches, so the selected entry must be added
		// before the default.
		selector.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
		
		// 默认状态
		val defaultDrawable = GradientDrawable()
		defaultDrawable.setColor(ContextCompat.getColor(context, R.color.featuredStickers_addButton))
		defaultDrawable.cornerRadius = radius
		// An empty state set matches any state, so this is the fallback.
		selector.addState(intArrayOf(), defaultDrawable)
		
		return selector
	}
	
	/**
	 * 创建圆角矩形Drawable
	 */
	fun createRoundedDrawable(
		color: Int,
		cornerRadius: Float = 0f,
		strokeWidth: Int = 0,
		strokeColor: Int = Color.BLACK
	): Drawable {
		val drawable = GradientDrawable()
		drawable.setColor(color)
		// A radius of 0 gives square corners.
		drawable.cornerRadius = cornerRadius
		drawable.setStroke(strokeWidth, strokeColor)
		return drawable
	}

    /** The same rounded rectangle under the name other callers use. */
    fun createRoundRect(color: Int, cornerRadius: Float, strokeWidth: Int, strokeColor: Int): Drawable =
        createRoundedDrawable(color, cornerRadius, strokeWidth, strokeColor)

	/** A filled rectangle of color with corners of radius px (the label dialog's cancel button). */
	fun createRoundedBackground(color: Int, radius: Float): android.graphics.drawable.GradientDrawable =
		android.graphics.drawable.GradientDrawable().apply {
			setColor(color)
			cornerRadius = radius
		}
}

/*
 * Refresh header that paints its title, subtitle, arrow and progress indicator with one theme
 * gray. The color is set at construction and again each time the skin framework calls applySkin.
 * This keeps all four views in step with the current theme.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.scwang.smart.refresh.header.ClassicsHeader
import org.telegram.messenger.R
import skin.widget.SkinSupportable

open class ThemableRefreshHeader @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
	ClassicsHeader(context, attributeSet), SkinSupportable {

	init {
		applySkin()
	}

	override fun applySkin() {
		val color = R.color.windowBackgroundWhiteGrayText3
		mTitleText.setTextColor(ContextCompat.getColor(context, color))
		mLastUpdateText.setTextColor(ContextCompat.getColor(context, color))
		mArrowView.colorFilter =
			PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
		// The progress indicator uses the same SRC_IN tint as the arrow, so both show the theme
		// color.
		mProgressView.colorFilter =
			PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
	}
}

/*
 * Refresh footer that tints its title text and arrow with one theme color. The color is applied
 * once at construction. It is applied again whenever the skin framework calls applySkin, so the
 * footer follows theme changes.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.scwang.smart.refresh.footer.ClassicsFooter
import org.telegram.messenger.R
import skin.widget.SkinSupportable

open class ThemableRefreshFooter @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
	ClassicsFooter(context, attributeSet), SkinSupportable {

	init {
		applySkin()
	}

	override fun applySkin() {
		val color = R.color.windowBackgroundWhiteGrayText3
		mTitleText.setTextColor(ContextCompat.getColor(context, color))
		// SRC_IN keeps the arrow's shape and alpha but replaces its pixels with the theme color.
		mArrowView.colorFilter =
			PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
	}

	fun setNothingText(text: String?){
		mTextNothing = text
	}
}

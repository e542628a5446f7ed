/*
 * Classic pull-to-refresh header whose title, last-update text, arrow and progress icons take
 * their colors from resources; as SkinCompatSupportable, applySkin can be called again to recolor
 * it after a skin change.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import com.scwang.smart.refresh.header.ClassicsHeader

import org.telegram.group.R

import skin.support.widget.SkinCompatSupportable

open class ThemableRefreshHeader(context: Context, attrs: AttributeSet?) :
    ClassicsHeader(context, attrs), SkinCompatSupportable {
    /**
     * Colors are applied once at construction so the header is themed before any later applySkin
     * call.
     */
    init {
        applySkin()
    }

    override fun applySkin() {
        mTitleText.setTextColor(ContextCompat.getColor(context, R.color.refresh_head_title))
        mLastUpdateText.setTextColor(ContextCompat.getColor(context, R.color.refresh_head_sub_title))
        // SRC_IN keeps the icon's shape but paints its opaque pixels in the tint, so arrow and
        // spinner share one color.
        mArrowView.colorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.refresh_head_icon),
                PorterDuff.Mode.SRC_IN
            )
        mProgressView.colorFilter =
            PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.refresh_head_icon),
                PorterDuff.Mode.SRC_IN
            )
    }
}

/*
 * A single-line, pill-shaped label with 10dp side padding, 12dp text and a rounded background with
 * a 15dp radius. Text that is too long ends in an ellipsis. The measured height is always forced
 * to 22dp. applySkin re-reads the text color and rebuilds the background from its own color key.
 */
package app.explore.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity

import androidx.core.content.ContextCompat

import app.ui2.DrawableFactory

import com.lanmerex.common.AutoSizeEtx

import org.telegram.group.R
import skin.widget.OptionTextView

class TagTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : OptionTextView(context, attrs, defStyleAttr) {
    init {
        setPadding(AutoSizeEtx.dp(10f), 0, AutoSizeEtx.dp(10f), 0)
        // The size is given in pixels because dpf2 has already converted the 12dp value.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12f))
        setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText))
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        background = DrawableFactory.createRoundedDrawable(ContextCompat.getColor(context, R.color.groupcreate_spanBackground), AutoSizeEtx.dpf2(15f))
    }

    override fun applySkin() {
        setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText))
        // After applySkin the pill takes its fill from chat_inFileBackground rather than from the
        // groupcreate_spanBackground color set in init.
        background = DrawableFactory.createRoundedDrawable(ContextCompat.getColor(context, R.color.chat_inFileBackground), AutoSizeEtx.dpf2(15f))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The width TextView measured is kept, but the height is pinned to 22dp whatever the text
        // size or the parent's height spec.
        setMeasuredDimension(measuredWidth, AutoSizeEtx.dp(22f))
    }
}

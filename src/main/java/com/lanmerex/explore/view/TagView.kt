/*
 * Draws a single-line tag label whose padding, text size, color and background are all set in
 * code. Its height is forced to 22dp whatever the text measures, and long text is cut with an
 * ellipsis at the end.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import org.telegram.group.R
import skin.support.widget.SkinCompatTextView

class TagView : SkinCompatTextView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setPadding(AutoSizeEtx.dp(10F), 0, AutoSizeEtx.dp(10F), 0)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12F))
        setTextColor(ContextCompat.getColor(context, R.color.text_345BC2))
        gravity = Gravity.CENTER_VERTICAL
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        background = ContextCompat.getDrawable(context, R.drawable.bg_explore_tag)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Keeps the width that the text measured but overrides the height, so neither layout
        // params nor text size can change it.
        setMeasuredDimension(measuredWidth, AutoSizeEtx.dp(22F))
    }

    /**
     * Re-applies the same color and drawable resources when the skin changes, so they resolve
     * against the new skin.
     */
    override fun applySkin() {
        setTextColor(ContextCompat.getColor(context, R.color.text_345BC2))
        background = ContextCompat.getDrawable(context, R.drawable.bg_explore_tag)
    }
}

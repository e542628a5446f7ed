/*
 * Draws a single-line pill-shaped text chip with 12 dp text, 10 dp side padding and 15 dp corners,
 * cutting off overflow with an ellipsis at the end. init gives the chip one background color, and
 * applySkin switches it to another while keeping the same text color and radius. onMeasure fixes
 * the height at 22 dp.
 */
package banner

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.widget.DrawableFactory
import skin.SkinnableTextView
import org.telegram.group.R

class SkinnedTextChip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SkinnableTextView(context, attrs, defStyleAttr) {


    /**
     * Uses the chat_inFileBackground color, which replaces the groupcreate_spanBackground color
     * that init sets.
     */
    override fun applySkin() {
        setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText))
        background = DrawableFactory.createBackground(
            ContextCompat.getColor(
                context, R.color.chat_inFileBackground
            ), AutoSizeEtx.dpf2(15f)
        )
    }

    init {
        setPadding(AutoSizeEtx.dp(10f), 0, AutoSizeEtx.dp(10f), 0)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12f))
        setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText))
        setGravity(Gravity.CENTER_VERTICAL)
        setMaxLines(1)
        setEllipsize(TextUtils.TruncateAt.END)
        // This background applies until applySkin replaces it.
        background = DrawableFactory.createBackground(
            ContextCompat.getColor(
                context,
                R.color.groupcreate_spanBackground
            ), AutoSizeEtx.dpf2(15f)
        )
    }

    // Keep a fixed chip height regardless of text measurement
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Keeps the width that super measured but forces the height to 22 dp, whatever
        // heightMeasureSpec asked for.
        setMeasuredDimension(measuredWidth, AutoSizeEtx.dp(22f))
    }
}

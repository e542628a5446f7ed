/*
 * Shows one line of title text on a themed background, taking both colors from the current Theme
 * and setting them again whenever applySkin runs.
 */
package app.ordering

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.view.FakeBoldTextView
import org.telegram.ui.ActionBar.Theme
import skin.support.widget.SkinCompatFrameLayout

class BoldTitleLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : SkinCompatFrameLayout(context, attrs, defStyleAttr) {

    /**
     * Text size is given in pixels converted from 14dp, and a long title is cut to one line that
     * ends in an ellipsis.
     */
    private val titleView = FakeBoldTextView(context).apply {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.START
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setFakeBold(false)
    }

    init {
        addView(titleView)
        // Called once here so the colors are set before any later skin change.
        applySkin()
    }

    override fun applySkin() {
        super.applySkin()

        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        titleView.setTextColor(Theme.getColor(Theme.key_switchTrackChecked))
    }

    fun setText(text: CharSequence?) {
        titleView.text = text
    }
}

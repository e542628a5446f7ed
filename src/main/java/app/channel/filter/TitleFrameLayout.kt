/*
 * Draws a single-line title on a themed background and re-reads its colors whenever the skin
 * framework calls applySkin. The text view is built and added in init, then applySkin runs once so
 * the first frame already uses the theme colors.
 */
package app.channel.filter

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

class TitleFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : SkinCompatFrameLayout(context, attrs, defStyleAttr) {
    private val titleView: FakeBoldTextView

    init {
        titleView = FakeBoldTextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.START
            }
            // COMPLEX_UNIT_PX takes the value from AutoSizeEtx.dpf2 as pixels, with no further
            // scaling.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setFakeBold(false)
        }
        addView(titleView)
        // Must come after titleView is assigned, since the applySkin override sets the text color
        // on titleView.
        applySkin()
    }

    fun setText(text: CharSequence?) {
        titleView.text = text
    }

    override fun applySkin() {
        super.applySkin()
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        titleView.setTextColor(Theme.getColor(Theme.key_switchTrackChecked))
    }
}

/*
 * Stacks a title, a value line and a thin divider vertically, all inset 20dp from the left. The
 * title and value views are public so callers set their text directly. applySkin forwards to all
 * three children so their colors follow the skin.
 */
package ui.row

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import app.common.DensityUtils.dp
import app.common.DensityUtils.dpFloat
import com.lanmerex.view.FakeBoldTextView
import org.telegram.messenger.R
import skin.widget.BaseLinearLayout
import skin.widget.OptionTextView
import skin.widget.SkinView

/**
 *  标题、数值与分割线组成的行
 **/
class StatRowView(context: Context) : BaseLinearLayout(context) {

    // 标题
    val titleView: FakeBoldTextView = FakeBoldTextView(context)

    // 值
    val valueView: OptionTextView = OptionTextView(context)

    // 分割线
    private val dividerView: SkinView = SkinView(context)

    init {
        orientation = VERTICAL

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The title spans the row width minus its
        // 20dp side margins.
        val lp = LinearLayout.LayoutParams(-1, -2)
        lp.topMargin = dp(8)
        lp.leftMargin = dp(20)
        lp.rightMargin = dp(20)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(16))
        titleView.setTextColorRes(R.color.chats_name)
        addView(titleView, lp)

        val lp1 = LinearLayout.LayoutParams(-1, -2)
        lp1.topMargin = dp(4)
        lp1.leftMargin = dp(20)
        lp1.rightMargin = dp(20)
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpFloat(13))
        valueView.setTextColorRes(R.color.chats_message)
        addView(valueView, lp1)

        dividerView.setBackgroundResource(R.color.divider)

        // The divider is 0.5dp tall and has only a left margin, so it starts in line with the text
        // and runs to the right edge.
        val lp2 = LinearLayout.LayoutParams(-1, dp(0.5f))
        lp2.topMargin = dp(7)
        lp2.leftMargin = dp(20)
        addView(dividerView, lp2)
    }

    /**
     * Each child is re-skinned explicitly so its resource colors are re-read after a skin change.
     */
    override fun applySkin() {
        super.applySkin()
        titleView.applySkin()
        valueView.applySkin()
        dividerView.applySkin()
    }
}

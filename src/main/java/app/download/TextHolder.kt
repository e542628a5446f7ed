/*
 * Renders the grid's header rows as full-width, 40dp high, bold text lines bound to a String.
 */
package app.download

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.view.FakeBoldTextView
import org.telegram.group.R

/**
 * The view comes from a companion function because it must be built before the superclass
 * constructor runs, when no instance members exist.
 */
class TextHolder(parentView: ViewGroup) : BaseViewHolder(createTextView(parentView)) {
    private val textView = itemView as TextView
    fun bindText(data: String) {
        super.onBindData(data)
        textView.text = data
    }

    override fun onBindData(data: Any?) {
        // Any item that is not a String throws ClassCastException here.
        bindText(data as String)
    }

    companion object {
        private fun createTextView(parentView: ViewGroup): FakeBoldTextView {
            return FakeBoldTextView(parentView.context).apply {
                // -1 is MATCH_PARENT.
                layoutParams = ViewGroup.LayoutParams(-1, AutoSizeEtx.dp(40f))
                setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(16f))
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                setFakeBold(true)
                setTextColor(ContextCompat.getColor(parentView.context, R.color.windowBackgroundWhiteBlackText))
            }
        }
    }
}

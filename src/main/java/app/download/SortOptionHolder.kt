/*
 * Binds one SortOption to a single text row built in code. The row shows the option's name and
 * uses the selected view state to pick its text color. On click it passes the option's type to the
 * holder's mDomainContext, which must be a DownloadSheet.SelectionListener. That listener updates
 * the panel, which then rebinds the row with its new isSelect value.
 */
package app.download

import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import app.ui2.SkinHelper
import org.telegram.group.R
import skin.widget.OptionTextView

class SortOptionHolder(parent: ViewGroup) : BaseViewHolder(buildItemView(parent)) {
    val titleView: TextView = itemView as TextView

    fun bindOption(data: SortOption) {
        super.onBindData(data)
        titleView.text = data.name
        titleView.isSelected = data.isSelect

        // The unchecked as cast fails at click time if mDomainContext is not a SelectionListener.
        itemView.setOnClickListener { v ->
            val listener = mDomainContext as DownloadSheet.SelectionListener
            listener.onSelect(data.type)
        }
    }

    override fun onBindData(data: Any?) {
        bindOption(data as SortOption)
    }

    companion object {
        private fun buildItemView(parent: ViewGroup): OptionTextView {
            val item = OptionTextView(parent.context).also {
                SkinViewHelper.attachSkinSupport(it) { applyItemBackground(it) }
                SkinHelper.applySkin(LayoutInflater.from(parent.context), it)
                it.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    AutoSizeEtx.dp(40f)
                )
                // The selected state is listed first, so selected rows get
                // windowBackgroundWhiteValueText. The empty state set matches every other row and
                // gives windowBackgroundWhiteBlackText.
                it.setTextColor(ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_selected), IntArray(0)), intArrayOf(
                        ContextCompat.getColor(parent.context, R.color.windowBackgroundWhiteValueText),
                        ContextCompat.getColor(parent.context, R.color.windowBackgroundWhiteBlackText)
                    )
                ))
                it.maxLines = 2
                it.ellipsize = TextUtils.TruncateAt.END
                it.gravity = Gravity.CENTER
            }

            return item
        }

        /**
         * Fills the row with a rounded chat_inFileBackground shape with an 8dp corner radius.
         */
        private fun applyItemBackground(view: OptionTextView) {
            val bgDrawable = DrawableFactory.createRoundedDrawable(
                ContextCompat.getColor(view.context, R.color.chat_inFileBackground),
                AutoSizeEtx.dpf2(8f))
            view.background = bgDrawable
        }
    }
}

/*
 * Binds an Option to a centered TextView grid cell whose text turns primary-colored when selected,
 * and forwards taps to the sheet's IHolderServer as the option's type.
 */
package com.lanmerex.download.sheet

import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.common.AutoSizeEtx
import org.telegram.group.R

class OptionHolder(parent: ViewGroup) :
    SuperViewHolder<SheetOfFile.IHolderServer, Option>(parent.createOptionView()) {

    /**
     * The item view is always the TextView built by createOptionView, so the cast holds.
     */
    private val optionView = itemView as TextView

    override fun onBindData(data: Option) {
        super.onBindData(data)
        optionView.text = data.name
        // isSelected drives the state_selected entry of the text color list set in
        // createOptionView; checkSelect changes isSelect and notifies the item, so this line runs
        // again.
        optionView.isSelected = data.isSelect

        itemView.setOnClickListener {
            mDomainContext.clickType(data.type)
        }

    }
}


private fun ViewGroup.createOptionView(): TextView {
    return TextView(context).also {
        it.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            AutoSizeEtx.dp(40f)
        )
        it.setBackgroundResource(R.drawable.option_download)
        // Order matters: the selected state is matched first, and the empty state set matches
        // everything else, so it must come last.
        it.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(
                    ContextCompat.getColor(context, R.color.color_primary),
                    ContextCompat.getColor(context, R.color.text_1D1E25)
                )
            )
        )
        it.maxLines = 2
        it.ellipsize = TextUtils.TruncateAt.END
        it.gravity = Gravity.CENTER
    }
}

/*
 * Holds a list row that shows a String as a bold title. A top-level factory builds the text view
 * with fixed size, gravity and colour. The holder then only sets the text on each bind, reaching
 * the view through itemView cast to TextView.
 */
package com.lanmerex.download.sheet

import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.view.FakeBoldTextView
import org.telegram.group.R

private fun createTitleView(parent: ViewGroup): FakeBoldTextView {
    return FakeBoldTextView(parent.context).apply {

        // The row fills the parent's width and has a fixed 40dp height.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoSizeEtx.dp(40f))
        // The unit is pixels because dpf2 already yields a pixel value.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(16f))
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        setFakeBold(true)
        setTextColor(ContextCompat.getColor(parent.context, R.color.text_1D1E25))
    }
}

class TitleHolder(parent: ViewGroup) : SuperViewHolder<SheetOfFile.IHolderServer, String>(createTitleView(parent)) {

    private val titleView = super.itemView as TextView

    override fun onBindData(data: String) {
        super.onBindData(data)
        titleView.text = data
    }
}

/*
 * Timeline holder that, after the base setup, adds one grey 14dp line of the localized
 * TimelineUnsupported text with 16dp side and 8dp vertical margins. It overrides no binding, so
 * the line is the same for every message.
 */
package com.lanmerex.explore.holder

import android.util.TypedValue
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import skin.support.widget.SkinCompatTextView

class TimelineUnsupportedHolder(parent: ViewGroup) : BaseTimelineHolder(parent) {

    override fun onCreateView(viewParent: FloatShowView) {
        super.onCreateView(viewParent)
        val params = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        params.apply {
            marginStart = AutoSizeEtx.dp(16f)
            marginEnd = marginStart
            topMargin = AutoSizeEtx.dp(8f)
            bottomMargin = topMargin
        }
        val parent = viewParent
        val textView = SkinCompatTextView(parent.context)
        // COMPLEX_UNIT_PX makes the value from AutoSizeEtx.dpf2 a raw pixel size with no further
        // scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
        textView.setTextColor(ContextCompat.getColor( textView.context,R.color.text_939393))
        textView.text = LocaleController.getString("TimelineUnsupported", R.string.TimelineUnsupported)
        parent.addView(textView,params)
        addToSkinCompat(textView)
    }

}

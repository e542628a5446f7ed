/*
 * Fallback card for messages that have no dedicated layout: after the base setup it adds a fixed,
 * gray, localized label and binds no per-message content.
 */
package app.timeline

import android.util.TypedValue
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.view.timeline.FloatShowView
import skin.widget.OptionTextView
import org.telegram.group.R
import org.telegram.messenger.LocaleController

class UnsupportedCard(
    viewGroup: ViewGroup
) : TimelineHolder(viewGroup) {
    override fun setupContentContainer(viewParent: FloatShowView) {
        super.setupContentContainer(viewParent)
        val layoutParams = MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = AutoSizeEtx.dp(16f)
            marginEnd = marginStart
            topMargin = AutoSizeEtx.dp(8f)
            bottomMargin = topMargin
        }
        val unsupportedView = OptionTextView(viewParent.context).apply {
            // The size from dpf2 is applied as raw pixels through COMPLEX_UNIT_PX, so setTextSize
            // does not scale it again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
            setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteGrayText2))
            text = LocaleController.getString("TimelineUnsupported", R.string.TimelineUnsupported)
        }
        // The label gets 16dp start and end margins and 8dp top and bottom margins, and it is
        // registered for skinning so that theme changes reach it.
        viewParent.addView(unsupportedView, layoutParams)
        addSkinSupportable(unsupportedView)
    }
}

/*
 * Builds a single-line section title: a FrameLayout holding one text view in the bottom-start
 * corner, sized in pixels from a 13dp value and coloured from a header colour resource. Skin
 * changes reach the child through applySkin, and setText writes to it directly.
 */
package com.lanmerex.view.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.view.FakeBoldTextView
import org.telegram.messenger.R
import skin.support.widget.SkinCompatFrameLayout

class SettingTitleView @JvmOverloads constructor(context: Context,attrs: AttributeSet?=null, defStyleAttr: Int=0): SkinCompatFrameLayout(context,attrs,defStyleAttr) {
    val textView: FakeBoldTextView

    init {
        textView = FakeBoldTextView(context)

        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // Bottom-start gravity keeps the title against the lower edge when the frame is taller
        // than the text.
        layoutParams.gravity = Gravity.START or Gravity.BOTTOM
        textView.layoutParams = layoutParams
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(13f))
        textView.setTextColorRes(R.color.windowBackgroundWhiteBlueHeader)
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setFakeBold(false)
        addView(textView)
    }

    override fun applySkin() {
        super.applySkin()
        // The child is re-skinned after the frame, so its colour resource is applied again on a
        // skin change.
        textView.applySkin()
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }
}

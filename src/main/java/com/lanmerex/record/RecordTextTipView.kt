package com.lanmerex.record

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

/**
 * The record sheet's voice-to-text tip (RecordBottomDialog's rightTip): "Convert to text" while the
 * finger is on that zone, then the recognized text in a field the user may edit before sending it;
 * text2Send reads the field back (null before a result).
 */
class RecordTextTipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val hint = TextView(context)
    private val messageTextView = EditText(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(0xFFFFFFFF.toInt())
        setPadding(AutoSizeEtx.dp(12f), AutoSizeEtx.dp(8f), AutoSizeEtx.dp(12f), AutoSizeEtx.dp(8f))
        hint.text = LocaleController.getString(R.string.voice_to_text)
        addView(hint)
        messageTextView.visibility = View.GONE
        addView(messageTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    val text2Send: Editable?
        get() = if (messageTextView.visibility == View.VISIBLE) messageTextView.text else null

    fun showVoice2TextResult(text: String) {
        hint.visibility = View.GONE
        messageTextView.visibility = View.VISIBLE
        messageTextView.setText(text)
        messageTextView.setSelection(text.length)
    }
}

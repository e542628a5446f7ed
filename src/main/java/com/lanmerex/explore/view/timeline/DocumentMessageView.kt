/*
 * A file message as a timeline card shows it: a square badge with the file's extension, the file
 * name on up to two lines and a one-line "size extension" description. Anything that is not a
 * file message with a document hides the view. maxWidth caps the measured width (0 = no cap).
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import skin.widget.SkinSupportable
import java.util.Locale

class DocumentMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), SkinSupportable {

    val iconView = TextView(context)
    val titleView = TextView(context)
    val subtitleView = TextView(context)

    var maxWidth: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    @set:JvmName("assignMessageObject")
    var messageObject: MessageObject? = null
        set(value) {
            field = value
            val document = value?.getDocument()
            if (value?.type != MessageObject.TYPE_FILE || document == null) {
                visibility = GONE
                return
            }
            val name = FileLoader.getDocumentFileName(document)
            titleView.text = if (name.isNullOrEmpty()) LocaleController.getString("AttachDocument", R.string.AttachDocument) else name
            val ext = FileLoader.getDocumentExtension(document) ?: ""
            iconView.text = ext.take(4).uppercase(Locale.getDefault())
            subtitleView.text = "${AndroidUtilities.formatFileSize(document.size)} $ext".trim()
            visibility = VISIBLE
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        iconView.gravity = Gravity.CENTER
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(11f))
        iconView.setTextColor(0xffffffff.toInt())
        addView(iconView, LayoutParams(AutoSizeEtx.dp(44f), AutoSizeEtx.dp(44f)))
        val column = LinearLayout(context)
        column.orientation = VERTICAL
        titleView.maxLines = 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
        subtitleView.maxLines = 1
        subtitleView.ellipsize = TextUtils.TruncateAt.END
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12f))
        column.addView(titleView)
        column.addView(subtitleView)
        addView(column, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also {
            it.leftMargin = AutoSizeEtx.dp(10f)
        })
        applySkin()
    }

    /** Setter form some callers use; the same as assigning messageObject. */
    fun setMessageObject(message: MessageObject?) {
        messageObject = message
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var spec = widthMeasureSpec
        if (maxWidth > 0) {
            val size = MeasureSpec.getSize(widthMeasureSpec)
            spec = when (MeasureSpec.getMode(widthMeasureSpec)) {
                MeasureSpec.UNSPECIFIED -> MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                else -> MeasureSpec.makeMeasureSpec(minOf(size, maxWidth), MeasureSpec.getMode(widthMeasureSpec))
            }
        }
        super.onMeasure(spec, heightMeasureSpec)
    }

    override fun applySkin() {
        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        subtitleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText))
        iconView.background = GradientDrawable().also {
            it.setColor(Theme.getColor(Theme.key_chat_outAudioSeekbarFill))
            it.cornerRadius = AutoSizeEtx.dpf2(8f)
        }
    }
}

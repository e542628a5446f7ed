package com.lanmerex.TmExtApp.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * The SDK's plain alert dialog: a window without title or frame that shows one content view,
 * centred at 85% of the screen width.
 */
class SDAlertDialog private constructor(context: Context, private val contentView: View) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        (contentView.parent as? ViewGroup)?.removeView(contentView)
        setContentView(contentView)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun show() {
        super.show()
        val width = (context.resources.displayMetrics.widthPixels * 0.85f).toInt()
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    class Builder(private val context: Context) {
        private var contentView: View? = null
        private var cancelableOnTouchOutside = true

        fun setContentView(view: View): Builder {
            contentView = view
            return this
        }

        fun setCancelableOnTouchOutside(cancelable: Boolean): Builder {
            cancelableOnTouchOutside = cancelable
            return this
        }

        fun build(): SDAlertDialog {
            val dialog = SDAlertDialog(context, contentView ?: View(context))
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside)
            return dialog
        }
    }
}

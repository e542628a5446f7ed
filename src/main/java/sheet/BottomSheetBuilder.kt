package sheet

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * An action sheet at the bottom of the screen: one row per item; a tap hands the row's position to
 * the listener and closes the sheet. A sheet without items is not shown.
 */
class BottomSheetBuilder private constructor(private val activity: Activity) {
    private val items = ArrayList<CharSequence>()
    private var cancelOnTouchOutside = true
    private var maskEdgeDismiss = true
    private var onItemClicked: ((Int) -> Unit)? = null

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        cancelOnTouchOutside = cancel
    }

    fun setMaskEdgeClickToDismiss(dismiss: Boolean) {
        maskEdgeDismiss = dismiss
    }

    fun setOnItemClicked(listener: (Int) -> Unit) {
        onItemClicked = listener
    }

    fun addItem(text: CharSequence) {
        items.add(text)
    }

    fun show(): Dialog? {
        if (items.isEmpty() || activity.isFinishing) {
            return null
        }
        val dialog = Dialog(activity)
        val list = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        items.forEachIndexed { position, text ->
            list.addView(TextView(activity).apply {
                this.text = text
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                setOnClickListener {
                    dialog.dismiss()
                    onItemClicked?.invoke(position)
                }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        dialog.setContentView(list)
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside && maskEdgeDismiss)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog.show()
        return dialog
    }

    companion object {
        fun create(activity: Activity): BottomSheetBuilder = BottomSheetBuilder(activity)
    }
}

/*
 * Builds a simple popup menu. addItem appends a styled TextView row to one shared
 * ActionBarPopupWindowLayout and returns the menu so calls can be chained. show creates the popup
 * window around that layout on its first call and reuses it afterwards, anchoring it below the
 * given view. Clicking a row runs that row's action and then dismisses the menu.
 */
package banner

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.widget.LayoutParamsFactory
import org.telegram.group.R
import org.telegram.ui.ActionBar.ActionBarPopupWindow

class PopupMenu(private val context: Context) {
    /**
     * Created once; rows accumulate here across all addItem calls.
     */
    private val layout = ActionBarPopupWindow.ActionBarPopupWindowLayout(context)
    /**
     * Stays null until the first show.
     */
    private var popupWindow: ActionBarPopupWindow? = null

    fun addItem(content: CharSequence, action: View.OnClickListener?): PopupMenu {
        val item = TextView(context)

        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
        item.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText))
        item.setPadding(AutoSizeEtx.dp(12f), 0, AutoSizeEtx.dp(12f), 0)
        item.text = content
        item.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        item.minWidth = AutoSizeEtx.dp(125f)
        item.layoutParams = LayoutParamsFactory.fillWidth(ViewGroup.LayoutParams.MATCH_PARENT, 38, Gravity.CENTER)

        item.setOnClickListener {
            onItemClicked(action, it)
        }

        layout.addView(item)
        return this
    }

    private fun onItemClicked(action: View.OnClickListener?, v: View) {
        // The action may be null; the menu still closes after the click.
        action?.onClick(v)
        dismiss()
    }

    fun dismiss() {
        val pw = popupWindow
        // Calling this before show, or while the popup is hidden, does nothing.
        if (pw?.isShowing == true) {
            pw.dismiss(true)
        }
    }

    fun show(anchor: View, offsetX: Int = 0, offsetY: Int = 0) {
        // A second show while the popup is visible is ignored, so new offsets are not applied.
        if (isShowing()) {
            return
        }
        if (popupWindow == null) {
            popupWindow = ActionBarPopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.animationStyle = 0
                // Together with isFocusable, this lets a tap outside the popup dismiss it.
                it.isOutsideTouchable = true
                it.isClippingEnabled = true
                it.isFocusable = true
                it.setLayoutInScreen(true)
                it.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
                it.softInputMode = 0
            }
        }
        // dimBehind and startAnimation are called only after the window is shown as a dropdown.
        popupWindow!!.showAsDropDown(anchor, offsetX, offsetY)
        popupWindow!!.dimBehind()
        popupWindow!!.startAnimation()
    }

    fun isShowing(): Boolean {
        return popupWindow?.isShowing == true
    }
}

/*
 * A chainable dropdown menu. addItem appends a text row to one shared layout and returns this.
 * show creates the popup window on its first call and anchors it below a view. Tapping a row runs
 * that row's listener and then dismisses the popup. The window is kept and reused across shows. It
 * wraps the same layout, so rows added later also appear the next time it is shown.
 */
package app.explore.ui

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.ui2.LayoutParamsFactory

import com.lanmerex.common.AutoSizeEtx

import org.telegram.group.R
import org.telegram.ui.ActionBar.ActionBarPopupWindow

class ActionPopup(private val context: Context) {
    private var popupWindow: ActionBarPopupWindow? = null
    private val layout: ActionBarPopupWindow.ActionBarPopupWindowLayout = ActionBarPopupWindow.ActionBarPopupWindowLayout(context)

    fun addItem(content: CharSequence, listener: View.OnClickListener?): ActionPopup {
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
        textView.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText))
        textView.setPadding(AutoSizeEtx.dp(12f), 0, AutoSizeEtx.dp(12f), 0)
        textView.text = content
        textView.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        // The 125dp minimum row width also sets the smallest width the wrap-content popup can
        // have.
        textView.minWidth = AutoSizeEtx.dp(125f)
        // Rows fill the popup's width and use the factory's fixed height value of 38, centered.
        textView.layoutParams = LayoutParamsFactory.createLinearGravity(ViewGroup.LayoutParams.MATCH_PARENT, 38, Gravity.CENTER)
        // The listener runs before dismissal, and a null listener still closes the popup.
        textView.setOnClickListener { listener?.onClick(it); dismissPopup() }
        layout.addView(textView)
        return this
    }

    fun dismissPopup() {
        // If the popup was never shown or is already closed, this does nothing.
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss(true)
        }
    }

    fun show(view: View, x: Int = 0, y: Int = 0) {
        // A second call while the popup is visible is ignored, so the new anchor and offsets are
        // not applied.
        if (isPopupShowing) {
            return
        }

        if (popupWindow == null) {
            popupWindow = ActionBarPopupWindow(
                layout,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Style 0 turns off the window's system animation; startAnimation below plays the
            // popup's own animation instead.
            popupWindow?.animationStyle = 0
            popupWindow?.isOutsideTouchable = true
            popupWindow?.isClippingEnabled = true
            // Being focusable and outside-touchable lets a tap outside the popup dismiss it.
            popupWindow?.isFocusable = true
            popupWindow?.setLayoutInScreen(true)
            // The keyboard is never requested while the menu is open.
            popupWindow?.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            popupWindow?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
        }
        // The x and y offsets are measured from the anchor's bottom-left corner.
        popupWindow?.showAsDropDown(view, x, y)
        popupWindow?.dimBehind()
        popupWindow?.startAnimation()
    }

    val isPopupShowing: Boolean
        get() = popupWindow?.isShowing == true
}

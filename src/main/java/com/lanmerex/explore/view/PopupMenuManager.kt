/*
 * Builds a text-item popup menu anchored below a view. Items go into one shared
 * ActionBarPopupWindowLayout through the chainable addItem. The window that wraps this layout is
 * created on the first show and reused afterwards, so items added later appear in the same window.
 * Tapping any item runs its listener and then closes the menu, and show does nothing while the
 * menu is already visible.
 */
package com.lanmerex.explore.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanmerex.common.AutoSizeEtx
import org.telegram.ui.Components.LayoutHelper
import org.telegram.group.R
import org.telegram.ui.ActionBar.ActionBarPopupWindow
import org.telegram.ui.ActionBar.ActionBarPopupWindow.ActionBarPopupWindowLayout

class PopupMenuManager(private val context: Context) {

    /**
     * A single container is shared by every item and by the window; it is created eagerly so
     * addItem can be called before show.
     */
    private val root: ActionBarPopupWindowLayout = ActionBarPopupWindowLayout(context)

    /**
     * Stays null until the first show call, and dismiss and isShow both treat null as not showing.
     */
    private var popupWindow: ActionBarPopupWindow? = null

    fun addItem(content: CharSequence, listener: View.OnClickListener?) = apply {
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14F))
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_1D1E25))
        textView.setPadding(AutoSizeEtx.dp(12F), 0, AutoSizeEtx.dp(12F), 0)
        textView.text = content
        textView.gravity = Gravity.CENTER_VERTICAL or Gravity.START
        textView.minWidth = AutoSizeEtx.dp(125F)
        textView.layoutParams = LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 38, Gravity.CENTER)
        // The listener runs before dismiss, so it still sees the menu as showing; a null listener
        // still closes the menu.
        textView.setOnClickListener {
            listener?.onClick(it)
            dismiss()
        }
        root.addView(textView)
    }

    fun dismiss() {
        val window = popupWindow ?: return
        // The isShowing check makes repeated dismiss calls do nothing.
        if (window.isShowing) {
            window.dismiss(true)
        }
    }

    @JvmOverloads
    fun show(view: View, xOffset: Int = 0, yOffset: Int = 0) {
        if (isShow()) return

        val window = popupWindow ?: ActionBarPopupWindow(
            root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).also {
            // Animation style 0 removes the platform window animation, leaving any opening effect
            // to startAnimation below.
            it.animationStyle = 0
            it.isOutsideTouchable = true
            it.isClippingEnabled = true
            // Being focusable together with outside-touchable lets a back press or a tap outside
            // close the popup.
            it.isFocusable = true
            it.setLayoutInScreen(true)
            it.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
            it.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
            popupWindow = it
        }

        // The window is shown first, and dimming and animation are then applied to it while it is
        // visible.
        window.showAsDropDown(view, xOffset, yOffset)
        window.dimBehind()
        window.startAnimation()
    }

    fun isShow(): Boolean {
        return popupWindow?.isShowing ?: false
    }
}

package com.lanmerex.contact.fragment

import android.view.View
import com.lanmerex.widget.LoadingListener
import org.telegram.ui.ActionBar.AlertDialog

/**
 * Shows a non-cancelable AlertDialog (style 3) between onStart and onEnd. The dialog is built
 * lazily from the given view's context.
 */
internal class MarkLoadingIndicator(view: View) : LoadingListener {

    private val dialog: Lazy<AlertDialog>

    val loadingDialog : AlertDialog
        get() = dialog.value

    init {
        // Nothing is created until loadingDialog is first read, which onStart does.
        dialog = lazy {
            val alertDialog = AlertDialog(view.getContext(), 3)
            alertDialog.setCanCancel(false)
            alertDialog
        }
    }

    override fun onStart() {
        (loadingDialog).show()
    }

    override fun onEnd() {
        (loadingDialog).hide()
    }
}

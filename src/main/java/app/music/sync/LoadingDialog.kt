/*
 * Shows a spinner only when work outlasts 500 ms: onStart posts the show with that delay, and
 * onEnd cancels the pending post before dismissing, so quick work never flashes it.
 */
package app.music.sync

import android.content.Context
import android.content.DialogInterface
import app.ui2.LifecycleListener
import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.ActionBar.AlertDialog

open class LoadingDialog(context: Context, canCancel: Boolean = false) : LifecycleListener {
    private val dialog = AlertDialog(context, AlertDialog.ALERT_TYPE_SPINNER).apply {
        setCanCancel(canCancel)
        setOnCancelListener { loadingCancel() }
    }
    private val showRunnable = Runnable { dialog.show() }
    /**
     * Hook for subclasses, called from the dialog's cancel listener; does nothing by default.
     */
    open fun loadingCancel() {

    }

    override fun onStart() {
        AndroidUtilities.runOnUIThread(showRunnable, 500)
    }

    override fun onEnd() {
        AndroidUtilities.cancelRunOnUIThread(showRunnable)
        dialog.dismiss()
    }
}

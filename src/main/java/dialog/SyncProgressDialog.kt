/*
 * A spinner shown while a piece of work runs: onStart shows it (after a short delay, so quick work
 * shows nothing), onEnd takes it away. When cancelable, backing out of it calls cancelLoading,
 * which a subclass overrides to stop the work.
 */
package dialog

import android.content.Context
import org.telegram.ui.ActionBar.AlertDialog

open class SyncProgressDialog(context: Context, private val cancelable: Boolean) {
    private val dialog = AlertDialog(context, 3).apply {
        setCanCancel(cancelable)
        setOnCancelListener { cancelLoading() }
    }

    open fun cancelLoading() {
    }

    fun onStart() {
        dialog.showDelayed(SHOW_DELAY_MS)
    }

    fun onEnd() {
        dialog.dismiss()
    }

    private companion object {
        const val SHOW_DELAY_MS = 300L
    }
}

/*
 * Shows a loading dialog only for loads that outlast 300 ms. onStart schedules the show, and onEnd
 * clears the flag, cancels the scheduled show and dismisses the dialog.
 */
package app.ui2

import android.content.Context
import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.ActionBar.AlertDialog

abstract class LoadingDialogListener(context: Context, cancelable: Boolean) : LoadCallback
{
	// Created lazily on the first show or in onEnd, which dismisses it even when it never
	// appeared.
	val loadingDialog by lazy { createLoadingDialog(context, cancelable, this) }

	private var enableShowLoading = false
	override fun onStart()
	{
		enableShowLoading = true
		AndroidUtilities.runOnUIThread(showRunnable, 300L)
	}

	open fun onCancel()
	{
	}

	override fun onResult(any: Any?, throwable: Throwable?)
	{
	}

	override fun onEnd()
	{
		enableShowLoading = false
		AndroidUtilities.cancelRunOnUIThread(showRunnable)
		loadingDialog.dismiss()
	}

	companion object
	{
		private fun createLoadingDialog(context: Context, cancelable: Boolean, listener: LoadingDialogListener): AlertDialog
		{
			val dialog = AlertDialog(context, 3)
			dialog.setCanCancel(cancelable)
			if (cancelable)
			{
				dialog.setOnCancelListener {
					listener.onCancel()
				}
			}
			return dialog
		}
	}

	// Checks the flag again, so a run that escaped cancelRunOnUIThread still shows nothing after
	// onEnd.
	private val showRunnable = Runnable {
		if (enableShowLoading)
		{
			loadingDialog.show()
		}
	}
}

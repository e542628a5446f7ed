/*
 * Wraps an AlertDialog whose content is inflated from LayoutIds.dialogLayout over a transparent
 * window, created through the nested Builder, which can swap the content view and set
 * outside-touch cancelling before build returns that same instance.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import app.ids.LayoutIds

class CustomDialog private constructor(context: Context) {
	
	private val dialog: AlertDialog
	private val view: View
	
	init {
		dialog = AlertDialog.Builder(context).create()
		
		view = LayoutInflater.from(context).inflate(LayoutIds.dialogLayout, null)
		
		// Clearing the window background leaves only the inflated layout's own drawing visible.
		dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
		dialog.setView(view)
	}
	
	fun setCancelableOnTouchOutside(cancelable: Boolean) {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(cancelable)
			// Installed whatever the flag is: returning true for every back-key event consumes it,
			// so the back key never closes the dialog.
			dialog.setOnKeyListener { di, i, event -> isBackKey(di, i, event) }
		}
	}
	
	private fun isBackKey(di: DialogInterface?, i: Int, event: KeyEvent?): Boolean {
		return i == KeyEvent.KEYCODE_BACK
	}
	
	fun show() {
		// A dialog already showing is dismissed first, so show always starts a fresh display.
		if (dialog.isShowing) {
			dialog.dismiss()
		}
		
		dialog.show()
	}
	
	fun dismiss() {
		dialog.dismiss()
	}
	
	class Builder(context: Context?) {
		private val dialog: CustomDialog
		
		init {
			// A null context fails here with an exception.
			dialog = CustomDialog(context!!)
		}
		
		fun getCancelableOnTouchOutside(cancelable: Boolean): Builder {
			dialog.setCancelableOnTouchOutside(cancelable)
			
			return this
		}
		
		fun setView(view: View): Builder {
			dialog.applyView(view)
			
			return this
		}
		
		fun build(): CustomDialog {
			return dialog
		}
	}
	
	private fun applyView(view: View) {
		dialog.setView(view)
	}
	
}

/*
 * Wraps an AlertDialog that shows an inflated loading layout on a transparent background.
 * Instances come only from the nested Builder, which creates the dialog at once and applies the
 * view and cancel options to it before build hands it back.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import app.botadmin.sdk.R

class LoadingDialog private constructor(context: Context) {
    private val dialog: AlertDialog = AlertDialog.Builder(context).create()

    private val view: View = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null)

    init {
        //去掉背景
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        dialog.setView(view)
    }

    fun show() {
        // A dialog that is already showing is dismissed first, so repeated calls show it again
        // rather than fail.
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    private fun attachView(view: View?) {
        dialog.setView(view)
    }

    fun setCancelable(value: Boolean) {
        dialog.setCanceledOnTouchOutside(value)
        // The back key is consumed whatever value is passed, so value only controls cancelling on
        // an outside touch.
        dialog.setOnKeyListener { dialog, keyCode, event -> //屏蔽返回键
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener true
            }
            false
        }
    }

    class Builder(context: Context) {
        private val dialog: LoadingDialog = LoadingDialog(context)
        fun build(): LoadingDialog {
            return dialog
        }

        fun setView(view: View): Builder {
            // This replaces the default loading layout that was set in init.
            dialog.attachView(view)
            return this
        }

        fun setCancelable(value: Boolean): Builder {
            dialog.setCancelable(value)
            return this
        }
    }
}

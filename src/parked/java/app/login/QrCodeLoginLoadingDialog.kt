/*
 * Shows a full-screen, transparent loading dialog while a QR login is pending, and reacts to the
 * QrLoginManager events it registers for at the end of onCreate. Tapping anywhere reveals the
 * stop-loading view, which reports back through ConfirmCallback: onConfirm hides that view again,
 * and onCancel releases the manager and dismisses the dialog. A login timeout swaps the loading
 * group for the timeout group and dismisses the dialog three seconds later. The listener is
 * removed once the dialog leaves the window.
 */
package app.login

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.perf.PerfLogger
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.FragmentQrCodeLoginLoadingBinding
import org.telegram.tgnet.TLRPC

class QrCodeLoginLoadingDialog(context: Context) : Dialog(context), LoginStateListener, ConfirmCallback {
    /**
     * Assigned in onCreate before the dialog registers as a listener, so the manager callbacks
     * that touch it only arrive once it is set.
     */
    private lateinit var binding: FragmentQrCodeLoginLoadingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, which is why this comes first.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Only the inflation is timed, not the window setup that follows.
        val startTime = System.currentTimeMillis()
        binding = FragmentQrCodeLoginLoadingBinding.inflate(LayoutInflater.from(context))
        val endTime = System.currentTimeMillis()

        PerfLogger.logDuration(endTime - startTime, QrCodeLoginLoadingDialog::class.java.simpleName)
        setContentView(binding.root)
        // A transparent background with a MATCH_PARENT layout lets the inflated layout cover the
        // whole screen instead of a framed dialog.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setupViews()
        // Registered last, so the views are ready before any login event can change them.
        registerLoginListener()
    }

    private fun setupViews() {
        binding.apply {
            loginTimeoutText.text = LocaleController.getString("LoginTimeOut", R.string.LoginTimeOut)
            loginLoadingText.text = LocaleController.getString("n_login_loading_title", R.string.n_login_loading_title)
            groupLoading.visibility = View.VISIBLE
            // Each tap shows the stop view again and re-binds it to this dialog as its callback.
            root.setOnClickListener {
                showStopLoading(this@QrCodeLoginLoadingDialog, it)
            }
        }
    }

    override fun onConfirm() {
        binding.stopLoading.visibility = View.GONE
    }

    override fun onCancel() {
        QrLoginManager.release()
        // Dismissal is posted to the UI thread, so onCancel can be called from any thread.
        AndroidUtilities.runOnUIThread { dismissDialog(this) }
    }

    private fun registerLoginListener() {
        QrLoginManager.addListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering here stops the manager from calling into a dialog that is no longer shown.
        QrLoginManager.removeListener(this)
    }

    override fun onLoginTimeOut() {
        binding.groupLoading.visibility = View.GONE
        binding.stopLoading.visibility = View.GONE
        binding.groupTimeOut.visibility = View.VISIBLE
        // The timeout message stays visible for 3000 ms before the dialog closes itself.
        AndroidUtilities.runOnUIThread({ dismissAfterTimeout(this) }, 3000)
    }

    /**
     * The dialog only reacts to timeouts, so the start of a token request and a successful login
     * need no handling here.
     */
    override fun beginExportLoginToken(isRepeatCall: Boolean) = Unit

    override fun onSuccess(authorization: TLRPC.TL_auth_authorization, sessionId: Long) = Unit

    private fun showStopLoading(dialog: QrCodeLoginLoadingDialog, it: View) {
        binding.stopLoading.visibility = View.VISIBLE
        binding.stopLoading.setDialogListener(dialog)
    }
}

private fun dismissDialog(dialog: QrCodeLoginLoadingDialog) {
    dialog.dismiss()
}

private fun dismissAfterTimeout(dialog: QrCodeLoginLoadingDialog) {
    dialog.dismiss()
}

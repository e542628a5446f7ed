/*
 * Shows a full-screen, transparent, untitled loading dialog for QR login that can switch to a
 * timeout message and close itself three seconds later. Tapping the content reveals the
 * stopLoading view, which reports back through onConfirm or onCancel. The caller supplies
 * timeoutCallback, which runs at most once, only when the dialog is cancelled before showTimeout
 * clears it. binding exists only after onCreate, so initView and showTimeout depend on the dialog
 * having been created.
 */
package login

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import app.analytics2.EventTracker
import androidx.core.view.isVisible
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.FragmentQrCodeLoginLoadingBinding

class QrLoginLoadingDialog(cxt: Context) : Dialog(cxt), LoginConfirmListener {
    lateinit var binding: FragmentQrCodeLoginLoadingBinding
    @JvmField
    var timeoutCallback: Runnable? = null

    private fun initView() {
        binding.loginTimeoutText.text = LocaleController.getString("LoginTimeOut", R.string.LoginTimeOut)
        binding.loginLoadingText.text = LocaleController.getString("n_login_loading_title", R.string.n_login_loading_title)
        binding.groupLoading.isVisible = true
        // Each tap re-shows the stop view and registers this dialog as its listener, so onConfirm
        // and onCancel arrive here.
        binding.root.setOnClickListener {
            binding.stopLoading.isVisible = true
            binding.stopLoading.setDialogListener(this)
        }
    }

    fun showTimeout() {
        // The callback is cleared first, so a back press during the three-second timeout message
        // cancels without firing it.
        timeoutCallback = null
        binding.groupLoading.isVisible = false
        binding.stopLoading.isVisible = false
        binding.groupTimeOut.isVisible = true
        // The delayed dismiss is not tied to the dialog's state, so it also runs if the dialog was
        // already closed.
        AndroidUtilities.runOnUIThread({ this.dismiss() }, 3000)
    }

    fun setTimeoutCallback(callback: Runnable?) {
        timeoutCallback = callback
    }

    override fun cancel() {
        // The callback is copied and cleared before it runs, so a cancel triggered again from
        // inside it finds null and does not run it twice.
        val callback: Runnable? = timeoutCallback
        timeoutCallback = null
        callback?.run()
        super.cancel()
    }

    override fun onCancel() {
        cancel()
    }

    override fun onConfirm() {
        // Confirming only hides the stop view and leaves the loading state and callback unchanged.
        binding.stopLoading.isVisible = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call has to come first.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The elapsed milliseconds of the inflate alone are reported to EventTracker under the
        // class name.
        val time = System.currentTimeMillis()
        val inflate = LayoutInflater.from(context)
        binding = FragmentQrCodeLoginLoadingBinding.inflate(inflate, null, false)
        EventTracker.instance.trackViewInflate(System.currentTimeMillis() - time, javaClass.simpleName)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        initView()
    }
}

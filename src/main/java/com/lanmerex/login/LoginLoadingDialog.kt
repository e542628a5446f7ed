/*
 * Full-screen loading dialog for QR-code login. It registers with QrCodeLoginManager when created
 * and unregisters when detached from the window. A login timeout swaps the loading group for the
 * timeout group and closes the dialog three seconds later. Tapping the dialog shows a stop-loading
 * view: its cancel path aborts the manager's request and dismisses the dialog, while confirm hides
 * that view again.
 */
package com.lanmerex.login

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.databinding.FragmentQrCodeLoginLoadingBinding
import org.telegram.tgnet.TLRPC
import login.LoginConfirmListener as DialogListener

class LoginLoadingDialog(
    context: Context
) : Dialog(context),
    QrCodeLoginListener,
    DialogListener {

    private lateinit var binding:FragmentQrCodeLoginLoadingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, since they can't be added once
        // content is set.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        binding = FragmentQrCodeLoginLoadingBinding.inflate(LayoutInflater.from(context), null, false)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A transparent background and match-parent size let the dialog cover the screen with only
        // its own views showing.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        initView()
        initListener()
    }

    private fun initView(){
        binding.groupLoading.visibility = View.VISIBLE
        // Tapping anywhere on the root shows the stop-loading view and passes it this dialog as
        // its listener.
        binding.root.setOnClickListener {
            binding.stopLoading.visibility = View.VISIBLE
            binding.stopLoading.dialogListener = this
        }
    }

    override fun onCancel() {
        QrCodeLoginManager.cancelRequest()
        // Dismissal is posted to the UI thread, so it still works if onCancel runs on another
        // thread.
        AndroidUtilities.runOnUIThread {
            dismiss()
        }
    }

    override fun onConfirm() {
        binding.stopLoading.visibility = View.GONE
    }

    override fun beginExportLoginToken(exported: Boolean) {

    }

    override fun onSuccess(authorization: TLRPC.TL_auth_authorization) {

    }

    override fun onLoginTimeOut() {
        binding.groupLoading.visibility = View.GONE
        binding.stopLoading.visibility = View.GONE
        binding.groupTimeOut.visibility = View.VISIBLE
        // The 3000 ms delay keeps the timeout message on screen before the dialog closes.
        AndroidUtilities.runOnUIThread({
            dismiss()
        },3000)
    }

    private fun initListener(){
        QrCodeLoginManager.addQrLoginListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        QrCodeLoginManager.removeQrLoginListener(this)
    }

}

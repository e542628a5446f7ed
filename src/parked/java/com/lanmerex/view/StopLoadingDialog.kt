/*
 * Shows a full-screen, title-less dialog that hosts an inflated stop-loading layout and passes the
 * caller's listener to its stopLoading view. Call setStopLoadingListener only after onCreate has
 * run, because binding is lateinit and is assigned only there. On detach, the listener is cleared.
 */
package com.lanmerex.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import com.lanmerex.login.StopLoadingListener
import org.telegram.messenger.databinding.LayoutDialogStopLoadingBinding

class StopLoadingDialog : Dialog {
    private lateinit var binding: LayoutDialogStopLoadingBinding

    constructor(context: Context) : super(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come before setContentView, because window features cannot be requested once
        // content has been added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        binding = LayoutDialogStopLoadingBinding.inflate(
            LayoutInflater.from(
                context
            ), null, false
        )
        binding.root.layoutParams = ViewGroup.LayoutParams(-1, -1)
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Here -1 is MATCH_PARENT, so the transparent window fills the screen.
        window?.setLayout(-1, -1)
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.stopLoading.setStopLoadingListener(null)
    }

    fun setStopLoadingListener(stopLoadingListener: StopLoadingListener) {
        binding.stopLoading.setStopLoadingListener(stopLoadingListener)
    }
}

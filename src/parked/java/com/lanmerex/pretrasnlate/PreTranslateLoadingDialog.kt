/*
 * Shows a full-screen, non-cancelable pre-translation loading dialog whose look is driven by an
 * integer state: 0 AI translating, 1 limit tip plus normal translating, 2 normal translating, 3
 * failure. setLoadingState stores the state and redraws. onCreate redraws from the stored state,
 * so a state set before creation still appears. Tapping the dialog or pressing any key opens a
 * CommonExitDialog, whose callbacks arrive here through DialogListener; cancel is forwarded to
 * loadingListener.
 */
package com.lanmerex.pretrasnlate

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieDrawable
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.login.DialogListener
import com.lanmerex.view.CommonExitDialog
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutPretranslateLoadingBinding

class PreTranslateLoadingDialog(context: Context) : Dialog(context), DialogListener {

    private var binding: LayoutPretranslateLoadingBinding? = null

    /**
     * Starts at 2 (normal translating). Kept so onCreate can apply a state that was set while
     * binding was still null.
     */
    private var curLoadingState = 2

    private var commonExitDialog: CommonExitDialog? = null

    var loadingListener: PreTranslateLoadingListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        binding = LayoutPretranslateLoadingBinding.inflate(LayoutInflater.from(context), null, false)
        setContentView(binding!!.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // The back key cannot dismiss this dialog, so leaving goes through the exit dialog
        // instead.
        setCancelable(false)

        refreshUi(curLoadingState)

        binding?.root?.setOnClickListener {
            showStopLoadingDialog()
        }

        // Runs for every key event, down and up alike, so one press can call showStopLoadingDialog
        // twice, and its isShowing guard keeps a single exit dialog. Returning false leaves the
        // event unconsumed.
        setOnKeyListener { _, _, _ ->
            showStopLoadingDialog()
            false
        }
    }

    private fun showStopLoadingDialog() {
        // A new exit dialog is built only when none is showing, and it replaces the old reference.
        if (commonExitDialog?.isShowing == true) {
            return
        }

        commonExitDialog = CommonExitDialog(context)
        commonExitDialog?.setExitListener(this)
        commonExitDialog?.setHideViewIcon(true)
        commonExitDialog?.show()
    }

    fun setLoadingState(updateState: Int) {
        curLoadingState = updateState
        refreshUi(updateState)
    }

    /**
     * Before onCreate the binding is null, so no views change, though state 3 still schedules the
     * dismiss. Unknown states do nothing.
     */
    private fun refreshUi(updateState: Int) {
        when(updateState) {
            // limit tips plus normal translating state
            1 -> {
                val user2limit = ContextCompat.getDrawable(context, R.drawable.icon_ai_to_limit)
                binding?.apply {
                    aiTips.setCompoundDrawablesWithIntrinsicBounds(user2limit, null, null, null)
                    aiTips.compoundDrawablePadding = AutoSizeEtx.dp(4f)
                    aiTips.text = context.resources.getString(R.string.ai_translate_to_limit)
                    aiTips.visibility = View.VISIBLE
                }
                binding?.apply {
                    updateTranslateNormalState(binding!!)
                }
            }
            // failure: show the icon, then close shortly after
            3 -> {
                binding?.apply {
                    loadingIcon.cancelAnimation()
                    loadingIcon.setImageDrawable(null)
                    loadingIcon.setImageResource(R.drawable.ic_translate_fail)
                    loadingIcon.visibility = View.VISIBLE
                    loadingText.text = context.resources.getString(R.string.translate_failure)
                }
                // Closes the dialog 500 ms later so the failure icon and text stay visible
                // briefly.
                AndroidUtilities.runOnUIThread({dismiss()}, 500)
            }
            // AI translation in progress
            0 -> {
                binding?.apply {
                    loadingIcon.visibility = View.VISIBLE
                    loadingIcon.setAnimation(R.raw.ai_translating)
                    loadingIcon.repeatCount = (LottieDrawable.INFINITE)
                    // Clears any background resource on the icon before the AI animation starts.
                    loadingIcon.setBackgroundResource(0)
                    loadingIcon.playAnimation()
                    loadingText.text = context.resources.getString(R.string.ai_translate_loading_text)
                }
            }

            // normal translation in progress
            2 -> {
                binding?.apply {
                    updateTranslateNormalState(binding!!)
                }
            }

            else -> {}
        }
    }

    /**
     * Hides the main icon and plays the looping normal-translation animation on loadingEndIcon.
     * Shared by states 1 and 2.
     */
    private fun updateTranslateNormalState(bind: LayoutPretranslateLoadingBinding) {
        bind.apply {
            loadingIcon.visibility = View.GONE
            loadingText.visibility = View.VISIBLE
            loadingEndIcon.visibility = View.VISIBLE
            loadingEndIcon.setAnimation(R.raw.normal_translating)
            loadingEndIcon.repeatCount = (LottieDrawable.INFINITE)
            loadingEndIcon.playAnimation()
            loadingText.text = context.resources.getString(R.string.translate_loading_text)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the looping animation on loadingIcon once the window is gone.
        binding?.loadingIcon?.cancelAnimation()
    }

    interface PreTranslateLoadingListener {
        fun onUserCancel()
    }

    /**
     * Tells loadingListener the user cancelled and closes the exit dialog. This dialog itself is
     * not dismissed here.
     */
    override fun onCancel() {
        loadingListener?.onUserCancel()
        commonExitDialog?.dismiss()
    }

    /**
     * Closes the exit dialog and drops the reference, leaving the loading view on screen.
     */
    override fun onConfirm() {
        commonExitDialog?.dismiss()
        commonExitDialog = null
    }
}

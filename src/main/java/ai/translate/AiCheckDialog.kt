/*
 * Shows a full-screen, non-cancelable loading dialog for an AI check that switches between a
 * looping loading animation and a failure icon, then closes itself shortly after a failure. The
 * state may be set before the dialog is created: setState stores it, and onCreate replays it once
 * the binding exists, because updateState does nothing while binding is null. Any tap on the root
 * view or any key press opens a StopLoadingDialog, whose confirm and cancel callbacks come back
 * through the LoginConfirmListener methods.
 */
package ai.translate

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.content.ContextCompat
import app.analytics2.EventTracker
import app.ui.StopLoadingDialog
import app.ui2.DrawableFactory
import com.lanmerex.common.AutoSizeEtx
import login.LoginConfirmListener
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutAddAiCheckLoadingBinding

class AiCheckDialog(context: Context) : Dialog(context), LoginConfirmListener {

    /**
     * Last state passed to setState, which onCreate replays; it starts at 0, the loading state.
     */
    private var loadingState: Int = 0
    private var titleRes: Int = R.string.AiChecking
    private var translateDialog: StopLoadingDialog? = null

    private var binding: LayoutAddAiCheckLoadingBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Measure how long the layout takes to inflate
        val inflateStart = System.currentTimeMillis()
        binding = LayoutAddAiCheckLoadingBinding.inflate(
            LayoutInflater.from(context),
            null,
            false
        )
        EventTracker.trackViewInflate(
            System.currentTimeMillis() - inflateStart,
            AiCheckDialog::class.java.simpleName
        )
        val background = DrawableFactory.createRoundedDrawable(
            ContextCompat.getColor(
                context,
                R.color.windowBackgroundWhite
            ), AutoSizeEtx.dpf2(12f)
        )
        binding!!.loadingGroup.background = background
        setContentView(binding!!.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The transparent window fills the screen, so the root view catches taps anywhere while
        // only loadingGroup draws the rounded 12dp white card.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setCancelable(false)
        updateState(loadingState)
        binding?.root?.setOnClickListener {
            showAiDialog()
        }
        // Returning false leaves every key event unhandled here, so it still reaches the dialog's
        // default handling; with setCancelable(false), back does not close the dialog.
        setOnKeyListener { _, _, _ ->
            showAiDialog()
            false
        }
    }

    private fun showAiDialog() {
        // Stops a second StopLoadingDialog from stacking on one that is showing; a dismissed one
        // is simply replaced.
        if (translateDialog?.isShowing == true) return

        translateDialog = StopLoadingDialog(context).also {
            it.setDialogListener(this)
            it.setIconVisible(true)
            it.show()
        }
    }

    fun updateState(state: Int) {
        // Any value other than 0 and STATE_DOWNLOAD_FAIL leaves the views unchanged.
        when (state) {
            0 -> binding?.let { showLoading(it) }
            STATE_DOWNLOAD_FAIL -> {
                binding?.apply {
                    loadingEndIcon.clearAnimation()
                    loadingEndIcon.visibility = View.GONE
                    loadingIcon.cancelAnimation()
                    loadingIcon.setImageDrawable(null)
                    loadingIcon.setImageResource(R.drawable.ic_translate_fail)
                    loadingIcon.visibility = View.VISIBLE
                    loadingText.text = LocaleController.getString(R.string.AiCheckError)
                }
                // The failure message stays visible for 500 ms before the dialog closes itself.
                AndroidUtilities.runOnUIThread({
                    dismiss()
                }, 500)
            }

            else -> {}
        }
    }

    fun setState(loadingState: Int) {
        this.loadingState = loadingState
        updateState(loadingState)
    }

    private fun showLoading(binding: LayoutAddAiCheckLoadingBinding) {
        binding.apply {
            loadingIcon.visibility = View.GONE
            loadingText.visibility = View.VISIBLE
            loadingEndIcon.visibility = View.VISIBLE
            loadingEndIcon.setAnimation(R.raw.normal_translating)
            loadingEndIcon.setRepeatCount(-1)
            loadingEndIcon.playAnimation()
            loadingText.text = LocaleController.getString(R.string.AiChecking)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding?.loadingEndIcon?.cancelAnimation()
    }

    companion object {
        const val STATE_DOWNLOAD_FAIL = 2
    }

    override fun onCancel() {
        translateDialog?.dismiss()
    }

    /**
     * Unlike onCancel, this also clears the reference.
     */
    override fun onConfirm() {
        translateDialog?.dismiss()
        translateDialog = null
    }

}

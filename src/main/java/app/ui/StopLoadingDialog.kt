/*
 * Shows a full-screen dialog with a transparent background that hosts a stop-loading view, whose
 * texts, icon and confirm listener are set before display. Builder collects four strings and
 * copies them into private fields of a new dialog, while setIconVisible and setDialogListener fill
 * in the rest. None of this reaches the view until onCreate, which runs when the dialog is first
 * shown. All setters must therefore be called before show().
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import app.analytics2.EventTracker
import login.LoginConfirmListener
import org.telegram.messenger.databinding.LayoutDialogStopLoadingBinding

class StopLoadingDialog(context: Context) : Dialog(context) {
    private var titleText: String? = null
    private var descText: String? = null
    private var cancelText: String? = null
    private var confirmText: String? = null

    private lateinit var binding: LayoutDialogStopLoadingBinding
    /**
     * Handed to the view in onCreate and on each attach, and removed from it again when the dialog
     * leaves the window.
     */
    private var dialogListener: LoginConfirmListener? = null
    private var showIcon = false

    fun setIconVisible(visible: Boolean) {
        showIcon = visible
    }

    fun setDialogListener(listener: LoginConfirmListener) {
        dialogListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Requested before setContentView, since window features must be set before content is
        // added.
        window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Times the binding inflation and reports the elapsed milliseconds together with the class
        // name.
        val startTime = System.currentTimeMillis()
        binding = LayoutDialogStopLoadingBinding.inflate(LayoutInflater.from(getContext()), null, false)
        val inflateTime = System.currentTimeMillis() - startTime
        EventTracker.trackViewInflate(inflateTime, StopLoadingDialog::class.java.simpleName)

        // Match-parent params on the root and on the window let the layout cover the whole screen,
        // and the transparent window background means only what the layout draws is visible.
        binding.root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(binding.root)

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Texts left null keep whatever the view's layout defines.
        titleText?.let { binding.stopLoading.setTitleText(it) }
        descText?.let { binding.stopLoading.setDescText(it) }
        cancelText?.let { binding.stopLoading.setCancelText(it) }
        confirmText?.let { binding.stopLoading.setConfirmText(it) }
        binding.stopLoading.dialogListener = dialogListener
        binding.stopLoading.setViewIconVisible(showIcon)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binding.stopLoading.dialogListener = dialogListener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the view's listener so the view stops holding a reference once the dialog is
        // gone.
        binding.stopLoading.dialogListener = null
    }

    class Builder(private val context: Context) {
        private var title: String? = null
        private var description: String? = null
        private var confirmText: String? = null
        private var exitText: String? = null

        fun setConfirmText(confirmText: String): Builder {
            this.confirmText = confirmText
            return this
        }

        fun setExitText(exitText: String): Builder {
            this.exitText = exitText
            return this
        }

        fun setDescription(description: String): Builder {
            this.description = description
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun build(): StopLoadingDialog {
            return StopLoadingDialog(context).apply {
                // The builder's exit text becomes the dialog's cancel text.
                this.cancelText = exitText
                this.confirmText = this@Builder.confirmText
                this.titleText = title
                this.descText = description
            }
        }
    }
}

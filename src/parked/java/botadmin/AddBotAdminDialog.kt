/*
 * Shows a modal that asks to add a bot as admin of a chat and reports the outcome to the caller.
 * The companion show builds the view, which inflates its layout in the app's chosen locale, and
 * wraps it in a CustomDialog that touches outside cannot cancel. One listener handles both
 * buttons: close reports failure, while confirm calls ChatPermissionChecker with the stored chatId
 * and swaps the button for a spinner. When the checker answers on the UI thread, the view passes
 * the result on, drops the callback and dismisses the dialog.
 */
package botadmin

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.RelativeLayout
import app.account.AccountHelper
import app.cyvoro.ChatPermissionChecker
import app.cyvoro.ChatPermissionChecker.AddBotAdminCallback
import app.bridge.botadmin.BotAdminCallback
import app.dialog.CustomDialog
import ids.BotAdminErrors
import Diagnostics.PerfLogger
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.NDialogAddBotAdminBinding

class AddBotAdminDialog(context: Context) : RelativeLayout(context) {
    /**
     * Set in init and read only through safe calls.
     */
    private var binding: NDialogAddBotAdminBinding?
    private var dialog: CustomDialog? = null
    private var callback: BotAdminCallback? = null
    /**
     * True from submit until the checker's result is handled; while it is set, both buttons are
     * ignored, so the request cannot be sent twice and the dialog cannot be closed mid-request.
     */
    private var isSubmitting: Boolean = false
    /**
     * Stays 0 until show assigns it; submit sends whatever value it holds.
     */
    private var chatId: Long = 0
    private var loadingAnimation: RotateAnimation? = null
    private val listener = OnClickListener {
        when (it.id) {
            R.id.dialog_close ->{
                if (isSubmitting) return@OnClickListener
                dialog?.dismiss()
                // Closing counts as a failed add; the callback is then cleared, so nothing else
                // reaches it.
                callback?.onAddBotAdminIntoChat(false, "Close dialog")
                callback = null
            }
            R.id.confirm_button ->{
                if (isSubmitting) return@OnClickListener
                submit()
            }
        }
    }

    init {
        // Puts the app's locale into the resources before inflating, so the layout's strings
        // resolve in that language.
        val configuration = Configuration()
        configuration.locale = LocaleController.getInstance().currentLocale
        resources.updateConfiguration(configuration, resources.displayMetrics)
        View.inflate(context, R.layout.n_dialog_add_bot_admin, this)
        // Only the binding step is timed and logged under the class name.
        val start = System.currentTimeMillis()
        binding = NDialogAddBotAdminBinding.bind(this)
        PerfLogger.logDuration(
            System.currentTimeMillis() - start,
            AddBotAdminDialog::class.java.simpleName
        )
        binding?.dialogClose?.setOnClickListener(listener)
        binding?.confirmButton?.setOnClickListener(listener)
        binding?.title?.text = LocaleController.getString("AddBotTip", R.string.AddBotTip)
        binding?.botDesc?.text = LocaleController.getString("OptionAsDesc", R.string.OptionAsDesc)
        binding?.confirmButton?.text = LocaleController.getString("OptionAsAdmin", R.string.OptionAsAdmin)
        binding?.loadingText?.text = LocaleController.getString("n_add_bot_admin_loading", R.string.n_add_bot_admin_loading)
    }

    private fun stopLoadingAnimation() {
        binding?.loadingIcon?.clearAnimation()
    }

    private fun startLoadingAnimation() {
        // Built on first use and reused: a linear full turn every 500 ms that repeats until the
        // icon's animation is cleared.
        if (loadingAnimation == null) {
            loadingAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            loadingAnimation?.interpolator = LinearInterpolator()
            loadingAnimation?.duration = 500
            loadingAnimation?.repeatCount = Animation.INFINITE
        }
    }

    private fun submit() {
        isSubmitting = true
        showLoading(true)
        // The account is whichever one AccountHelper has selected when confirm is pressed.
        ChatPermissionChecker.addBotAdminIntoChat(null, AccountHelper.getSelectedAccountId(), chatId, object : AddBotAdminCallback {
            override fun onAddBotAdminIntoChat(success: Boolean, message: String?) {
                // The checker's answer may arrive on another thread, so views and fields are
                // touched only on the UI thread.
                AndroidUtilities.runOnUIThread{
                    callback?.onAddBotAdminIntoChat(success, message)
                    callback = null
                    showLoading(false)
                    dialog?.dismiss()
                    isSubmitting = false
                    // On failure, a toast is shown in addition to the caller's callback.
                    if (!success) {
                        val error = BotAdminErrors.getString(R.string.n_add_bot_admin_failed)
                        BotAdminErrors.showToast(error)
                    }
                }
            }

        })
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            // The animation must exist before startAnimation uses it, so it is built first.
            startLoadingAnimation()
            binding?.apply {
                loadingPanel?.visibility = View.VISIBLE
                confirmButton?.visibility = View.GONE
                loadingIcon?.startAnimation(loadingAnimation)
            }
        } else {
            binding?.apply {
                loadingPanel?.visibility = View.GONE
                confirmButton?.visibility = View.VISIBLE
            }
            stopLoadingAnimation()
        }
    }

    fun show(chatId: Long, callback: BotAdminCallback?) {
        // One dialog is built per view and reused on later calls; callback and chatId are replaced
        // on each call.
        if (dialog == null) {
            dialog = CustomDialog.Builder(context).setView(this).setCancelableOnTouchOutside(false).build()
        }
        dialog!!.show()
        this.callback = callback
        this.chatId = chatId
    }

    companion object{
        fun show(activity: Activity, chatId: Long, callback: BotAdminCallback?) {
            // A finishing activity gets no dialog, and the callback is never called.
            if (activity.isFinishing) {
                return
            }
            val dialog = AddBotAdminDialog(activity)
            dialog.show(chatId, callback)
        }
    }
}

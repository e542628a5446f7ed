/*
 * A RelativeLayout that inflates its own layout and shows itself inside an SDAlertDialog, asking
 * the user to confirm adding a bot as admin to one chat. Call show first: it stores the chat id
 * and result callback. The confirm button then starts TLUserChecker.addBotAdminIntoGroup and swaps
 * the button for a spinning loading panel. The result comes back on the UI thread, goes to the
 * callback once, and the dialog is dismissed. While a request runs, isAddingBotToChat makes both
 * buttons do nothing.
 */
package com.lanmerex.TmExApp.ui.adminbot

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.RelativeLayout
import com.lanmerex.TmExApp.feature.TGAccount
import com.lanmerex.TmExApp.feature.bot.TLUserChecker
import com.lanmerex.TmExtApp.NexusExtensions
import com.lanmerex.TmExtApp.bridge.interfaces.IAddBotToChatRetCallBack
import com.lanmerex.TmExtApp.widget.SDAlertDialog
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.NDialogAddBotAdminBinding

class AddBotAsAdminDialog(context: Context) : RelativeLayout(context) {

    private var binding: NDialogAddBotAdminBinding? = null

    private var dialog: SDAlertDialog? = null

    private var confirmCallback: IAddBotToChatRetCallBack? = null

    private var chatId = 0L

    private var animation: RotateAnimation? = null

    private var isAddingBotToChat = false

    /**
     * Both buttons are ignored while a request is in flight. Without that, closing could report
     * "Close dialog" before the real result, or a second tap could start a duplicate request.
     */
    private val buttonClickListener = OnClickListener {
        when (it.id) {
            R.id.dialog_close -> {
                if (isAddingBotToChat) {
                    return@OnClickListener
                }
                dialog?.dismiss()
                confirmCallback?.onAddBotAdminIntoChat(false, "Close dialog")
                // Cleared after reporting, so the caller hears exactly one result per show.
                confirmCallback = null
            }

            R.id.confirm_button -> {
                if (isAddingBotToChat) {
                    return@OnClickListener
                }
                confirmAddBotToChat()
            }
        }
    }

    init {
        // Applies LocaleController's current locale to this view's resources before inflating, so
        // the layout's strings resolve in that locale.
        val configuration = Configuration()
        configuration.locale = LocaleController.getInstance().currentLocale
        resources.updateConfiguration(
            configuration,
            resources.displayMetrics
        )
        // View.inflate attaches the layout to this view, and the binding wraps the result.
        binding = NDialogAddBotAdminBinding.bind(View.inflate(context, R.layout.n_dialog_add_bot_admin, this))
        binding?.dialogClose?.setOnClickListener(buttonClickListener)
        binding?.confirmButton?.setOnClickListener(buttonClickListener)
    }

    private fun confirmAddBotToChat() {
        // Set before the request starts, so repeated taps are dropped until the result arrives.
        isAddingBotToChat = true
        switchLoading(true)
        // chatId is whatever show stored, and stays 0 if show was never called.
        TLUserChecker.addBotAdminIntoGroup(null, TGAccount.currentAccount, chatId, object : TLUserChecker.IAddBotAdminCallBack {
            override fun onAddBotAdminIntoChat(result: Boolean, info: String?) {
                // The result may arrive off the main thread, so view and dialog work is posted to
                // the UI thread.
                AndroidUtilities.runOnUIThread {
                    confirmCallback?.onAddBotAdminIntoChat(result, info)
                    confirmCallback = null
                    switchLoading(false)
                    dialog?.dismiss()
                    isAddingBotToChat = false
                    // A failure also shows a toast, besides reporting to the callback.
                    if (!result)
                        with(NexusExtensions) { R.string.n_add_bot_admin_failed.toResString().shortToast() }
                }
            }
        })
    }


    /**
     * Built lazily once and reused on later loading states.
     */
    private fun buildAni() {
        if (animation == null) {
            // A full turn from 0 to 360 degrees about the view's centre (0.5, 0.5 relative to
            // self).
            animation = RotateAnimation(
                0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F
            ).apply {
                interpolator = LinearInterpolator()
            }
            animation?.duration = 500L
            // -1 is Animation.INFINITE, so the 500 ms turn repeats until clearAni clears it.
            animation?.repeatCount = -1
        }
    }

    private fun clearAni() {
        binding?.loadingIcon?.clearAnimation()
    }

    private fun switchLoading(switch: Boolean) {
        if (switch) {
            buildAni()
            binding?.loadingPanel?.visibility = View.VISIBLE
            binding?.confirmButton?.visibility = View.GONE
            binding?.loadingIcon?.startAnimation(animation)
        } else {
            binding?.loadingPanel?.visibility = View.GONE
            binding?.confirmButton?.visibility = View.VISIBLE
            clearAni()
        }
    }

    /**
     * The dialog is built once per view and ignores outside touches. The callback and chatId are
     * stored after showing, which is fine because confirming needs a user tap.
     */
    fun show(chatId: Long, confirmCallback: IAddBotToChatRetCallBack?) {
        if (dialog == null) {
            dialog = SDAlertDialog.Builder(context).setContentView(this).setCancelableOnTouchOutside(false).build()
        }
        dialog!!.show()
        this.confirmCallback = confirmCallback
        this.chatId = chatId
    }

    companion object {
        /**
         * Does nothing for a finishing activity. Each call creates a fresh dialog view.
         */
        fun showDialog(activity: Activity, chatId: Long, callBack: IAddBotToChatRetCallBack?) {
            if (activity.isFinishing) {
                return
            }
            AddBotAsAdminDialog(activity).show(chatId, callBack)
        }
    }

}

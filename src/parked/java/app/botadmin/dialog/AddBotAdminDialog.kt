/*
 * A RelativeLayout shown inside a LoadingDialog that asks the user to make a bot an admin and
 * reports the outcome to a BotAdminListener. show() stores the bot id and listener and displays
 * the dialog. The confirm button calls sendAddBotAdmin, which raises the requesting flag and swaps
 * the button for a spinning loading panel until TLUserChecker answers. The answer is handled on
 * the UI thread: the listener is notified and then cleared so it fires at most once, and the
 * dialog is dismissed. While requesting is true, both the close and the confirm clicks are
 * ignored.
 */
package app.botadmin.dialog

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.RelativeLayout
import app.analytics2.EventTracker
import app.botadmin.sdk.SdkUtils
import app.botadmin.sdk.SdkUtils.logMessage
import app.cyvoro.AccountHelper
import app.dialog.LoadingDialog
import app.nexus.botadmin.TLUserChecker
import activity.BotAdminListener
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.NDialogAddBotAdminBinding

class AddBotAdminDialog(context: Context) : RelativeLayout(context) {
    private var callback: BotAdminListener? = null
    private var botId: Long = 0
    private var requesting = false
    private var dialog: LoadingDialog? = null
    private var binding: NDialogAddBotAdminBinding? = null
    private var rotateAnimation: RotateAnimation? = null

    companion object {
        /**
         * Creates nothing for an activity that is already finishing; otherwise every call builds a
         * fresh view and dialog.
         */
        fun show(activity: Activity, botId: Long, listener: BotAdminListener?) {
            if (activity.isFinishing) {
                return
            }
            AddBotAdminDialog(activity).show(botId, listener)
        }
    }

    init {
        // Applies the LocaleController locale to this view's resources before inflating, so the
        // layout's resource strings resolve in the app's chosen language.
        val configuration = Configuration()
        configuration.locale = LocaleController.getInstance().currentLocale
        resources.updateConfiguration(configuration, resources.displayMetrics)
        val view = inflate(context, R.layout.n_dialog_add_bot_admin, this)
        // Only the bind step is timed, not the inflate call above; the elapsed milliseconds go to
        // EventTracker under this class's simple name.
        val start = System.currentTimeMillis()
        binding = NDialogAddBotAdminBinding.bind(view)
        val duration = System.currentTimeMillis() - start
        EventTracker.trackViewInflate(duration, AddBotAdminDialog::class.java.simpleName)
        // One listener serves both buttons, and handleClick tells them apart by view id.
        val listener = OnClickListener { v -> handleClick(this, v) }
        binding?.dialogClose?.setOnClickListener(listener)
        binding?.confirmButton?.setOnClickListener(listener)

        binding?.title?.text = LocaleController.getString("AddBotTip", R.string.AddBotTip)
        binding?.botDesc?.text = LocaleController.getString("OptionAsDesc", R.string.OptionAsDesc)
        binding?.confirmButton?.text = LocaleController.getString("OptionAsAdmin", R.string.OptionAsAdmin)
        binding?.loadingText?.text = LocaleController.getString("n_add_bot_admin_loading", R.string.n_add_bot_admin_loading)
    }

    private fun handleClick(dialog: AddBotAdminDialog, view: View) {
        when (view.id) {
            R.id.dialog_close -> {
                // Closing is blocked mid-request so the listener cannot receive both a close and a
                // result; a close reports false with "Close dialog" and then drops the callback.
                if (!dialog.requesting) {
                    dialog.dialog?.dismiss()
                    dialog.callback?.onAddBotAdminIntoChat(false, "Close dialog")
                    dialog.callback = null
                }
            }
            R.id.confirm_button -> {
                if (!dialog.requesting) {
                    dialog.sendAddBotAdmin()
                }
            }
        }
    }

    fun stopLoadingAnimation() {
        binding?.loadingIcon?.clearAnimation()
    }

    fun startLoadingAnimation() {
        // The animation is built once and reused: a linear full turn about the view's centre every
        // 500 ms, where repeatCount -1 repeats forever. This method only builds it; setLoading
        // starts it.
        if (rotateAnimation == null) {
            rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            rotateAnimation?.interpolator = LinearInterpolator()
            rotateAnimation?.duration = 500L
            rotateAnimation?.repeatCount = -1
        }
    }

    private fun sendAddBotAdmin() {

        // Set before the request so further taps on close or confirm are ignored until the result
        // arrives.
        requesting = true
        setLoading(true)

        // Uses the selected account and the botId saved by show, so show must have run first or
        // botId is still 0.
        TLUserChecker.addBotAdmin(null, AccountHelper.getSelectedAccount(), botId, object : TLUserChecker.AdminResultListener {
            override fun onAddBotAdminIntoChat(success: Boolean, error: String?) {
                // The result handling runs on the UI thread because it changes views and dismisses
                // the dialog.
                AndroidUtilities.runOnUIThread {
                    callback?.onAddBotAdminIntoChat(success, error)
                    callback = null
                    setLoading(false)
                    // The dialog is dismissed whether or not the request succeeded; a failure also
                    // logs a localized message.
                    dialog?.dismiss()
                    requesting = false
                    if (!success) {
                        SdkUtils.getString(R.string.n_add_bot_admin_failed).logMessage()
                    }
                }
            }

        })

    }

    fun show(botId: Long, callback: BotAdminListener?) {
        // The dialog is built lazily and non-cancelable, once per view instance, with this view as
        // its content.
        if (dialog == null) {
            dialog = LoadingDialog.Builder(context)
                    .setView(this)
                    .setCancelable(false)
                    .build()
        }
        dialog!!.show()
        // The callback and bot id are stored after the dialog is shown; both are read only later,
        // when a button is clicked.
        this.callback = callback
        this.botId = botId
    }

    /**
     * Toggles between the confirm button and the loading panel, starting or clearing the rotation
     * to match.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            startLoadingAnimation()
            binding?.loadingPanel?.visibility = View.VISIBLE
            binding?.confirmButton?.visibility = View.GONE

            binding?.loadingIcon?.startAnimation(rotateAnimation)
        } else {
            binding?.loadingPanel?.visibility = View.GONE
            binding?.confirmButton?.visibility = View.VISIBLE

            stopLoadingAnimation()
        }
    }
}

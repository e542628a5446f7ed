/*
 * Builds a full-screen confirmation dialog with a checkbox from a view-binding layout and theme
 * colours. Subclasses supply onCancel and onConfirm. The init block styles the views, sets their
 * texts, starts the checkbox checked and wires clicks to private handlers that forward to the
 * abstract callbacks, passing the checkbox state on confirm. setTips picks the message text.
 * onCreate removes the window title and background so the rounded content fills the screen.
 */
package app.bot

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.bot.auth.NexusWrapException
import app.ui2.DrawableFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogPpNoForwardsDownloadBinding
import org.telegram.ui.ActionBar.Theme

abstract class NoForwardsDownloadDialog(context: Context) : Dialog(context) {

    /**
     * Inflated when the dialog is constructed, so the views exist before onCreate and setTips can
     * be called before the dialog is shown.
     */
    val binding = DialogPpNoForwardsDownloadBinding.inflate(LayoutInflater.from(this.context))

    init {
        binding.dialogHeadIcon.setImageResource(R.drawable.icon_stop_loading)
        binding.dialogCheck.setDrawBackgroundAsArc(14)
        binding.dialogCheck.setColor(Theme.key_windowBackgroundWhiteBlueHeader, Theme.key_windowBackgroundWhiteBlueHeader, Theme.key_windowBackgroundWhite)
        // The content panel gets 12dp rounded corners and the two buttons get 8dp.
        binding.dialogContentBg.background = DrawableFactory.createRoundedDrawable(Theme.getColor(Theme.key_windowBackgroundWhite), AutoSizeEtx.dpf2(12f), 0, 0)
        binding.dialogBtnCancel.background = DrawableFactory.createRoundedDrawable(Theme.getColor(Theme.key_chat_inFileBackground), AutoSizeEtx.dpf2(8f), 0, 0)
        binding.dialogBtnConfirm.background = DrawableFactory.createRoundedDrawable(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader), AutoSizeEtx.dpf2(8f), 0, 0)
        binding.dialogCheckDes.setTextColor(Theme.getColor(Theme.key_chats_message))
        binding.dialogContent.setTextColor(Theme.getColor(Theme.key_chats_name))
        binding.dialogCheckDes.text = LocaleController.getString(R.string.PPNoForwordsDownloadCheck)
        binding.dialogBtnCancel.text = LocaleController.getString(R.string.Cancel)
        binding.dialogBtnConfirm.text = LocaleController.getString(R.string.LanmerexSaveSure)
        // Starts checked, so confirming without touching the box reports true.
        binding.dialogCheck.setChecked(true, false)
        // Clicking anywhere in the container row toggles the box, not only a click on the box
        // itself.
        binding.dialogCheckContainer.setOnClickListener(this::onCheckContainerClick)
        binding.dialogBtnCancel.setOnClickListener(this::onCancelClick)
        binding.dialogBtnConfirm.setOnClickListener(this::onConfirmClick)
    }

    abstract fun onCancel()
    abstract fun onConfirm(checked: Boolean)

    private fun onCheckContainerClick(view: View) {
        val widget = binding.dialogCheck
        // Flips the current state, so two clicks return the box to where it was.
        widget.setChecked(!widget.isChecked, true)
    }

    private fun onConfirmClick(view: View) {
        // Neither handler dismisses the dialog; closing it is left to the subclass callbacks.
        onConfirm(binding.dialogCheck.isChecked)
    }

    private fun onCancelClick(view: View) {
        onCancel()
    }

    fun setTips(tips: String?) {
        // Null or empty tips show the generic message. Otherwise the tips string is inserted into
        // the formatted message; for example, "photo" fills the placeholder of
        // PPNoForwordsDownloadTips.
        if (tips.isNullOrEmpty()) {
            binding.dialogContent.text = LocaleController.getString(R.string.PPNoForwordsDownloadTipsBlur)
        } else {
            binding.dialogContent.text = LocaleController.formatString(R.string.PPNoForwordsDownloadTips, tips)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (window != null) {
            // Android requires requestFeature to run before content is added, so this comes before
            // setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            // A transparent window background leaves only the rounded content drawable visible.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.decorView.setPadding(0, 0, 0, 0)
        }
        val contentView = binding.root
        contentView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(contentView)
        if (window != null) {
            try {
                // Stretches the window after the content is set. A failure here is wrapped,
                // recorded to Crashlytics with the tag "dialog-full", and onCreate still finishes.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(NexusWrapException("dialog-full", e))
            }
        }
    }
}

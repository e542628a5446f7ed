/*
 * Provides an abstract full-screen dialog with a content message, a checkbox and cancel/confirm
 * buttons. Subclasses supply onCancel, and onConfirm, which receives the checkbox state. The view
 * binding is inflated and fully styled, labelled and wired in the constructor. onCreate later
 * installs it and stretches the window. setTips can be called at any point after construction to
 * choose the content text.
 */
package app.syravan

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.widget.DrawableFactory
import errors.ConvertException
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogPpNoForwardsDownloadBinding
import org.telegram.ui.ActionBar.Theme

abstract class PpNoForwardsDialog(
    context: Context,
) : Dialog(context) {

    /**
     * Inflated at construction, not in onCreate, so that init and setTips can reach the views
     * before the dialog is shown.
     */
    private val binding: DialogPpNoForwardsDownloadBinding =
        DialogPpNoForwardsDownloadBinding.inflate(LayoutInflater.from(this.context))

    init {
        binding.dialogHeadIcon.setImageResource(R.drawable.icon_stop_loading)
        binding.dialogCheck.setDrawBackgroundAsArc(14)

        binding.dialogCheck.setColor(
            Theme.key_windowBackgroundWhiteBlueHeader,
            Theme.key_windowBackgroundWhiteBlueHeader,
            Theme.key_windowBackgroundWhite
        )

        // Theme colors are read once here, so the content background and both buttons keep the
        // colors current at construction.
        binding.dialogContentBg.background = DrawableFactory.createBackground(
            Theme.getColor(Theme.key_windowBackgroundWhite),
            AutoSizeEtx.dpf2(12f),
            0,
            0
        )

        binding.dialogBtnCancel.background = DrawableFactory.createBackground(
            Theme.getColor(Theme.key_chat_inFileBackground),
            AutoSizeEtx.dpf2(8f),
            0,
            0
        )

        binding.dialogBtnConfirm.background = DrawableFactory.createBackground(
            Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader),
            AutoSizeEtx.dpf2(8f),
            0,
            0
        )

        binding.dialogCheckDes.setTextColor(
            Theme.getColor(Theme.key_chats_message)
        )

        binding.dialogContent.setTextColor(
            Theme.getColor(Theme.key_chats_name)
        )

        binding.dialogCheckDes.text =
            LocaleController.getString(R.string.PPNoForwordsDownloadCheck)

        binding.dialogBtnCancel.text = LocaleController.getString(R.string.Cancel)
        binding.dialogBtnConfirm.text =
            LocaleController.getString(R.string.LanmerexSaveSure)

        // Starts checked, so confirming without touching the box passes true to onConfirm.
        binding.dialogCheck.setChecked(true, false)

        // Tapping anywhere in the container row toggles the box, not just the box itself.
        binding.dialogCheckContainer.setOnClickListener {
            binding.dialogCheck.setChecked(
                !binding.dialogCheck.isChecked,
                true
            )
        }

        // Neither button dismisses the dialog here; any dismissal is up to the subclass's onCancel
        // or onConfirm.
        binding.dialogBtnCancel.setOnClickListener {
            onCancel()
        }

        binding.dialogBtnConfirm.setOnClickListener {
            onConfirm(binding.dialogCheck.isChecked)
        }
    }

    fun setTips(name: String?) {
        // A non-empty name is formatted into the tips text. A null or empty name uses the generic
        // text instead.
        if (!name.isNullOrEmpty()) {
            binding.dialogContent.text = LocaleController.formatString(
                R.string.PPNoForwordsDownloadTips, name
            )
        } else {
            binding.dialogContent.text = LocaleController.getString(
                R.string.PPNoForwordsDownloadTipsBlur
            )
        }
    }

    abstract fun onConfirm(noWarn: Boolean)

    abstract fun onCancel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = this.window
        window?.apply {
            // Android requires requestFeature to come before setContentView, which is why this
            // step precedes it.
            requestFeature(Window.FEATURE_NO_TITLE)
            // A transparent window background and zero decor padding let the layout's own rounded
            // background and full-size root show edge to edge.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            decorView.setPadding(0, 0, 0, 0)
        }

        val view = binding.root
        view.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(view)

        window?.apply {
            // If setLayout throws, the failure is recorded to Crashlytics, wrapped as
            // "dialog-full", instead of crashing. The dialog then keeps its default window size.
            try {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            } catch (e: Throwable) {
                FirebaseCrashlytics.getInstance().recordException(
                    ConvertException("dialog-full", e)
                )
            }
        }
    }
}

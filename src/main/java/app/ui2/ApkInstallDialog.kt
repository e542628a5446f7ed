/*
 * Shows a full-screen dialog about opening an APK at the given path, with a confirm button and a
 * group-help button whose click handlers the caller supplies. Texts and backgrounds are set in
 * init on a binding that is inflated at construction. onCreate later sizes the window and attaches
 * the binding's root as the content.
 */
package app.ui2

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
import app.common.AppUtils
import app.common.DensityUtils
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogApkInstallStatementBinding

class ApkInstallDialog(context: Context, path: String) : Dialog(context) {

    /**
     * Inflated at construction so that init and the listener setters can reach the views before
     * onCreate has run.
     */
    private val binding =
        DialogApkInstallStatementBinding.inflate(LayoutInflater.from(this.context))

    init {
        SkinViewHelper.bindSkinUpdate(binding.root) { binding.applyBackgrounds(context) }

        binding.dialogHeadIcon.setImageResource(R.drawable.icon_stop_loading)
        binding.dialogTitle.text = LocaleController.getString(R.string.LanmerexDialogTitleHint)
        // The path is passed as the format argument of the localized tips string.
        binding.dialogDes.text = LocaleController.formatString(R.string.LanmerexApkOpenTips, path)
        binding.dialogBtnGroup.text = LocaleController.getString(R.string.EnterGroupMoreHelp)
        binding.dialogBtnConfirm.text = LocaleController.getString(R.string.LanmerexDialogBtnKnow)
    }

    fun setConfirmClickListener(clickListener: View.OnClickListener) {
        binding.dialogBtnConfirm.setOnClickListener(clickListener)
    }

    fun setGroupClickListener(clickListener: View.OnClickListener) {
        binding.dialogBtnGroup.setOnClickListener(clickListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            // Requested before setContentView, since Android rejects window features requested
            // after content has been added.
            requestFeature(Window.FEATURE_NO_TITLE)
            // A transparent window background lets the rounded drawable that applyBackgrounds puts
            // on dialogContentBg show its corners.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            decorView.setPadding(0, 0, 0, 0)
        }
        binding.root.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(binding.root)

        // The full-screen layout is applied again after the content view is attached.
        AppUtils.runSafely({
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
    }

    /**
     * The content panel gets a 12 dp corner radius in windowBackgroundWhite, and the group button
     * gets an 8 dp radius in windowBackgroundWhiteBlueHeader.
     */
    private fun DialogApkInstallStatementBinding.applyBackgrounds(context: Context) {
        dialogContentBg.background = DrawableFactory.createRoundedDrawable(
            ContextCompat.getColor(context, R.color.windowBackgroundWhite),
            DensityUtils.dpf(12),
            0,
            0,
        )
        dialogBtnGroup.background = DrawableFactory.createRoundedDrawable(
            ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlueHeader),
            DensityUtils.dpf(8),
            0,
            0,
        )
    }
}

/*
 * Builds a tips panel from an inflated layout with a localized message and button, and puts an
 * animated sticker icon at the front of its content container; tapping the icon plays the
 * animation again.
 */
package app.download

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lanmerex.common.AutoSizeEtx
import app.ui2.SkinViewHelper
import org.telegram.group.R
import org.telegram.messenger.LocaleController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.SheetDownloadTipsBinding
import org.telegram.ui.Components.StickerImageView

class DownloadTipsView(context: Context) : LinearLayout(context) {

    /**
     * Inflated without a parent and added in init, so root layout attributes are not applied
     * against a parent at inflate time.
     */
    val binding = SheetDownloadTipsBinding.inflate(LayoutInflater.from(context), null, false)
    val icon: StickerImageView

    init {
        orientation = VERTICAL
        setPadding(0, 0, 0, AutoSizeEtx.dp(16f))
        addView(binding.root)

        icon = StickerImageView(context, UserConfig.selectedAccount)
        icon.setStickerNum(9)
        icon.imageReceiver.setAutoRepeatCount(1)


        binding.downloadTipsContentText.text = LocaleController.getString(R.string.waitDownload_tips)
        binding.known.text = LocaleController.getString(R.string.LanmerexDialogBtnKnow)
        // Index 0 puts the icon before the inflated children.
        binding.downloadTipsContentContainer.addView(icon, 0)

        SkinViewHelper.applyRippleBackground(binding.known)
        binding.known.setOnClickListener {
        }
        icon.setOnClickListener {
            icon.imageReceiver.startAnimation()
        }
    }
}

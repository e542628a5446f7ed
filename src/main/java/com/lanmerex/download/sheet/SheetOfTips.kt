/*
 * Builds a vertical sheet body from an inflated download-tips layout and puts a 144x144 sticker at
 * the top of its content container. It also fills a text view with the destination directory of
 * the current download account instance. Tapping the sticker starts its animation again.
 */
package com.lanmerex.download.sheet

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DownloadManager as LanmerexDownloadManager
import org.telegram.group.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.SheetDownloadTipsBinding
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.StickerImageView

@SuppressLint("ViewConstructor")
class SheetOfTips(context: Context) : LinearLayout(context) {

    val binding: SheetDownloadTipsBinding
    val icon: StickerImageView

    init {
        orientation = VERTICAL
        setPadding(0, 0, 0, AutoSizeEtx.dp(16f))

        // Passing this as the parent makes the inflated layout become this LinearLayout's
        // children.
        binding = SheetDownloadTipsBinding.inflate(LayoutInflater.from(context), this)
        icon = StickerImageView(context, UserConfig.selectedAccount)
        icon.setStickerNum(9)
        icon.imageReceiver.setAutoRepeatCount(1)
        // Index 0 places the sticker before any views the layout already holds in that container.
        binding.downloadTipsContentContainer.addView(icon, 0, LayoutHelper.createLinear(144, 144, Gravity.CENTER_HORIZONTAL))

        icon.setOnClickListener {
            icon.imageReceiver.startAnimation()
        }

        // The string resource is used as a format pattern, and the directory is substituted into
        // it.
        binding.filePathTips.text = context.getString(R.string.lanmerex_file_path).format(LanmerexDownloadManager.currentAccountInstance.destFileDir)
    }

}

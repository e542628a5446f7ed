/*
 * Abstract tip view that inflates the clear-cache layout directly into itself, fills its title and
 * button with localized text, and reports a 16dp top margin to VideoPlayerTipsView through
 * TopMarginHolder.
 */
package com.lanmerex.video

import android.content.Context
import android.view.LayoutInflater
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.regular.databinding.ViewClearCacheBinding
import skin.support.widget.SkinCompatFrameLayout

abstract class VideoCacheTipsView(
  context: Context,
) : SkinCompatFrameLayout(context), VideoPlayerTipsView.TopMarginHolder {

  val padding = AutoSizeEtx.dp(16F)
  val binding = ViewClearCacheBinding.inflate(LayoutInflater.from(context), this)

  init {
    binding.videoClearTitle.text = LocaleController.getString("VideoCacheTipsContent", R.string.VideoCacheTipsContent)
    binding.videoClearButtonName.text = LocaleController.getString("VideoCacheTipsButton", R.string.VideoCacheTipsButton)
  }

  /**
   * Same 16dp value as padding, converted once at construction.
   */
  override fun getTopMargin(): Int = padding
}

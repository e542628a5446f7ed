/*
 * Abstract strong-style network tip that inflates its layout into itself and applies 12dp inner
 * padding and a fixed background drawable. It gives the root a click listener so that taps stop at
 * this view.
 */
package com.lanmerex.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.R
import org.telegram.messenger.regular.databinding.ViewNetWorkTipStrongBinding
import skin.support.constraint.SkinCompatConstraintLayout

abstract class NetworkTipStrongView(
  context: Context
) : SkinCompatConstraintLayout(context), VideoPlayerTipsView.TopMarginHolder {

  val padding = AutoSizeEtx.dp(16F)
  val binding = ViewNetWorkTipStrongBinding.inflate(LayoutInflater.from(context), this)

  init {
    // This local 12dp value shadows the 16dp padding field, which is left unchanged.
    val padding = AutoSizeEtx.dp(12F)
    setPadding(padding, padding, padding, padding)
    setBackgroundResource(R.drawable.bg_video_net_tips_strong)
    binding.root.setOnClickListener {
      onRootClick(it)
    }
  }

  // Intentionally empty: the listener only makes the root consume taps.
  private fun onRootClick(view: View) {

  }

}

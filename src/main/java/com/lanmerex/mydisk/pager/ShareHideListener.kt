/*
 * Listens to the folder screen's save bar while it grows (FolderActivity.animateShareContainer):
 * the shadow above the bar shows as soon as the bar starts to open.
 */
package com.lanmerex.mydisk.pager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import org.telegram.messenger.databinding.ActivityFolderBinding

class ShareHideListener(private val binding: ActivityFolderBinding) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        binding.diskShareButtonShadow.visibility = View.VISIBLE
    }
}

/*
 * Glide target for session avatar images. A loaded drawable goes into ivAvatar. A failed or
 * cleared load shows the drawable Glide supplies or, when that is null, the title badge built by
 * the fragment.
 */
package com.lanmerex.search

import android.graphics.drawable.Drawable

import org.telegram.messenger.regular.databinding.ItemSearchServiceResultBinding
import org.telegram.ui.Components.BackupImageView

import app.ui.text.GradientBadgeDrawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class SessionAvatarTarget(
    private val binding: ItemSearchServiceResultBinding,
    private val placeholder: GradientBadgeDrawable,
    view: BackupImageView
) : CustomViewTarget<BackupImageView, Drawable>(view) {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        binding.ivAvatar.setImageDrawable(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        // A null error drawable is replaced by the badge, so ivAvatar always receives a drawable.
        binding.ivAvatar.setImageDrawable(errorDrawable ?: placeholder)
    }

    override fun onResourceCleared(placeholderDrawable: Drawable?) {
        binding.ivAvatar.setImageDrawable(placeholderDrawable ?: placeholder)
    }
}

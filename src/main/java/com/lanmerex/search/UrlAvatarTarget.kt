/*
 * Glide target for avatars loaded from a result's image URL, with the same handling as
 * SessionAvatarTarget. Loaded drawables go into ivAvatar, and failed or cleared loads show the
 * supplied drawable or, failing that, the placeholder badge.
 */
package com.lanmerex.search

import android.graphics.drawable.Drawable

import org.telegram.messenger.regular.databinding.ItemSearchServiceResultBinding
import org.telegram.ui.Components.BackupImageView

import app.ui.text.GradientBadgeDrawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

class UrlAvatarTarget(
    private val binding: ItemSearchServiceResultBinding,
    private val placeholder: GradientBadgeDrawable,
    view: BackupImageView
) : CustomViewTarget<BackupImageView, Drawable>(view) {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        binding.ivAvatar.setImageDrawable(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        binding.ivAvatar.setImageDrawable(errorDrawable ?: placeholder)
    }

    override fun onResourceCleared(placeholderDrawable: Drawable?) {
        // A null placeholder from a clear is replaced by the badge, so ivAvatar always receives a
        // drawable.
        binding.ivAvatar.setImageDrawable(placeholderDrawable ?: placeholder)
    }
}
